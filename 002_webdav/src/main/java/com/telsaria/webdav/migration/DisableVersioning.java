/*
 * Turns versioning off for documents linked to the property. Passing false makes updateVersioning
 * select documents whose flag is currently true, lock each one and set the flag to false.
 */
package com.telsaria.webdav.migration;

import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;

import static com.telsaria.webdav.dto.MigrationPolicyType.DISABLE_VERSIONING;

public class DisableVersioning extends AbstractVersioningMigrationPolicy {

    @Override
    public MigrationResult doMigration(MigrationContext context) {
        return updateVersioning(context, false);
    }

    @Override
    public MigrationPolicyType getType() {
        return DISABLE_VERSIONING;
    }
}
