/*
 * Persists a link from some entity, named by a type string and a UUID, to a context stored as JSON
 * text in table WEBDAV_WEBDAV_LINK. The context can be read and written either as the raw string
 * or as a map, converted through one shared Gson instance.
 */
package com.telsaria.webdav.entity;

import com.google.gson.Gson;
import com.telsaria.chile.core.annotations.NamePattern;
import com.telsaria.cuba.core.entity.StandardEntity;

import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@NamePattern("%s|id")
@Entity(name = "webdav$WebdavLink")
@Table(name = "WEBDAV_WEBDAV_LINK")
public class WebdavLink extends StandardEntity {

    private static final long serialVersionUID = 3026969326441076004L;

    /**
     * One Gson instance is shared by every link for the map conversions.
     */
    protected static Gson gson = new Gson();

    @NotNull
    @Column(name = "ENTITY_TYPE", nullable = false, length = 100)
    protected String entityType;

    @NotNull
    @Column(name = "ENTITY_ID", nullable = false)
    protected UUID entityId;

    /**
     * Holds JSON text capped at 512 characters by the column; the map setter does not check this
     * length.
     */
    @NotNull
    @Column(name = "CONTEXT", nullable = false, length = 512)
    protected String context;

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityId(UUID entityId) {
        this.entityId = entityId;
    }

    public UUID getEntityId() {
        return entityId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    /**
     * Gson serializes a null map as the text "null".
     */
    public void setContextAsMap(Map<String, Object> context) {
        this.context = gson.toJson(context);
    }

    /**
     * Parses with the raw Map type, so Gson returns nested maps and lists and turns every number
     * into a Double, for example {"n":1} gives n = 1.0; a null context returns null.
     */
    public Map<String, Object> getContextAsMap() {
        return gson.fromJson(context, Map.class);
    }

}
