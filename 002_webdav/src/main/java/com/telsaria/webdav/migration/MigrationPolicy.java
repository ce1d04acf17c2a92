/*
 * Contract for one migration step: doMigration applies it to a context, and getType tags its
 * results.
 */
package com.telsaria.webdav.migration;

import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;

public interface MigrationPolicy {
    MigrationPolicyType getType();
    MigrationResult doMigration(MigrationContext context);

}
