package com.telsaria.webdav.dto;

import com.telsaria.chile.core.model.MetaProperty;

/**
 * A property marked with WebdavSupport and whether its files still need migrating.
 */
public class MigrationInfo {
    protected final MetaProperty metaProperty;
    protected final boolean migrationRequired;

    public MigrationInfo(MetaProperty metaProperty, boolean migrationRequired) {
        this.metaProperty = metaProperty;
        this.migrationRequired = migrationRequired;
    }

    public MetaProperty getMetaProperty() {
        return metaProperty;
    }

    public boolean isMigrationRequired() {
        return migrationRequired;
    }
}
