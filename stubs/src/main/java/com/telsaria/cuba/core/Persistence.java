/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core;

import com.telsaria.cuba.core.global.ViewRepository;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.persistence.EntityManagerFactory;

/**
 * Transactions and entity managers over one JPA EntityManagerFactory. Each thread holds a stack of
 * open transactions; {@link #getEntityManager()} gives the innermost one's.
 */
public class Persistence {
    protected final EntityManagerFactory emf;
    protected final ViewRepository viewRepository;
    protected final ThreadLocal<Deque<Transaction>> transactions = ThreadLocal.withInitial(ArrayDeque::new);

    public Persistence(EntityManagerFactory emf, ViewRepository viewRepository) {
        this.emf = emf;
        this.viewRepository = viewRepository;
    }

    /** Starts a new transaction with its own entity manager. */
    public Transaction createTransaction() {
        Transaction tx = new Transaction(emf.createEntityManager(), transactions.get());
        transactions.get().push(tx);
        return tx;
    }

    /** Joins the running transaction or, when there is none, starts a new one. */
    public Transaction getTransaction() {
        Transaction current = transactions.get().peek();
        return current == null ? createTransaction() : current.joined();
    }

    public EntityManager getEntityManager() {
        Transaction current = transactions.get().peek();
        if (current == null)
            throw new IllegalStateException("No active transaction");
        return new EntityManager(current.delegate, viewRepository);
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    public ViewRepository getViewRepository() {
        return viewRepository;
    }
}
