/*
 * The kinds of migration policy a MigrationPolicyResult can report.
 */
package com.telsaria.webdav.dto;

public enum MigrationPolicyType {
    COMBINED,
    CREATE_VERSIONING,
    CREATE_NON_VERSIONING,
    ENABLE_VERSIONING,
    DISABLE_VERSIONING,
    REMOVE,
    REPLACE
}
