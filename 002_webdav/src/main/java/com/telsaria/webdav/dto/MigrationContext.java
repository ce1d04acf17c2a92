package com.telsaria.webdav.dto;

import com.telsaria.chile.core.model.MetaProperty;

/**
 * The entity property that a migration works on.
 */
public class MigrationContext {
    protected final MetaProperty metaProperty;

    public MigrationContext(MetaProperty metaProperty) {
        this.metaProperty = metaProperty;
    }

    public MetaProperty getMetaProperty() {
        return metaProperty;
    }
}
