/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/** JPA mapped superclass: id generated on creation, optimistic version and audit columns. */
@MappedSuperclass
@EntityListeners(EntityListenerDispatcher.class)
public abstract class StandardEntity implements Entity<UUID>, Serializable {
    @Id
    @Column(name = "ID")
    protected UUID id = UUID.randomUUID();

    @Version
    @Column(name = "VERSION", nullable = false)
    protected Integer version;

    @Column(name = "CREATE_TS")
    protected Date createTs;

    @Column(name = "CREATED_BY", length = 50)
    protected String createdBy;

    @Column(name = "UPDATE_TS")
    protected Date updateTs;

    @Column(name = "UPDATED_BY", length = 50)
    protected String updatedBy;

    @Override
    public UUID getId() { return id; }

    public void setId(UUID id) { this.id = id; }

    public Integer getVersion() { return version; }

    public Date getCreateTs() { return createTs; }

    public void setCreateTs(Date createTs) { this.createTs = createTs; }

    public String getCreatedBy() { return createdBy; }

    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }

    public Date getUpdateTs() { return updateTs; }

    public void setUpdateTs(Date updateTs) { this.updateTs = updateTs; }

    public String getUpdatedBy() { return updatedBy; }

    public void setUpdatedBy(String updatedBy) { this.updatedBy = updatedBy; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof StandardEntity && Objects.equals(id, ((StandardEntity) o).getId()));
    }

    @Override
    public int hashCode() { return Objects.hashCode(id); }

    @Override
    public String toString() { return getClass().getSimpleName() + "-" + id; }
}
