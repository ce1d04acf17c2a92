/*
 * Turns versioning on for documents linked to the property. Passing true makes updateVersioning
 * select documents whose flag is false, lock each one and set the flag to true.
 */
package com.telsaria.webdav.migration;

import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;

import static com.telsaria.webdav.dto.MigrationPolicyType.ENABLE_VERSIONING;

public class EnableVersioningMigrationPolicy extends AbstractVersioningMigrationPolicy {

    @Override
    public MigrationResult doMigration(MigrationContext context) {
        return updateVersioning(context,true);
    }

    @Override
    public MigrationPolicyType getType() {
        return ENABLE_VERSIONING;
    }
}
