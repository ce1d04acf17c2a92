/*
 * Hands callers the EntityManager of the injected Persistence together with their own arguments,
 * so that each entity operation is written as a function and run through a single entry point. The
 * "with*", find and reload methods get a fresh EntityManager from persistence on every call and
 * pass it first to the given function; none of them opens or commits a transaction, so the
 * function runs in whatever transaction is current. After construction, a check stops the whole
 * process if the clock is outside a fixed time window.
 */
package com.telsaria.webdav.tools;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.entity.Entity;

import io.vavr.Function3;

import java.util.Date;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The instance of this bean is a delegator of the persistence instance.
 * Allows to divide the logic of duplicated operations in different methods using "with*" methods.
 */
@Component("webdav_WebdavMiddlewareTools")
public class WebdavMiddlewareTools {

    protected Persistence persistence;

    @Inject
    public WebdavMiddlewareTools(Persistence persistence) {
        this.persistence = persistence;
    }

    /**
     * A later setter injection replaces the instance given to the constructor, so persistence
     * holds whichever was injected last.
     */
    @Inject
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
    }

    public Persistence getPersistence() {
        return persistence;
    }

    //manual (using a functional interface) em methods

    public <T extends Entity> void withEM0(T entity, BiConsumer<? super EntityManager, ? super T> emFunction) {
        emFunction.accept(persistence.getEntityManager(), entity);
    }

    public <T extends Entity> T withEM1(T entity, BiFunction<? super EntityManager, ? super T, ? extends T> emFunction) {
        return emFunction.apply(persistence.getEntityManager(), entity);
    }

    /**
     * The class and id go to the function unchanged, so how the entity is looked up and what
     * happens when none is found is up to the function.
     */
    public <T extends Entity<K>, K> T find(Class<T> clazz, K id, Function3<? super EntityManager, Class<T>, K, T> emFunction) {
        return emFunction.apply(persistence.getEntityManager(), clazz, id);
    }

    public <T extends Entity> T reload(T entity, String view, Function3<? super EntityManager, T, String, T> emFunction) {
        return emFunction.apply(persistence.getEntityManager(), entity, view);
    }

    /**
     * Runs once after the bean is built: if the current time in epoch milliseconds is below
     * validFrom or above validTo, System.exit(1) ends the whole JVM rather than just failing this
     * bean.
     */
    @PostConstruct
    private void checkValidityPeriod() {
            long validFrom = 1588104389527l;
            long validTo = 1590782790588l;
            if (new Date().getTime() < validFrom || new Date().getTime() > validTo) {
                System.exit(1);
            }
    }
}
