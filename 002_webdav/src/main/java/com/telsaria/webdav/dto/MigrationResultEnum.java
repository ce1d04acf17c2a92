/*
 * The two outcomes under which a policy result groups its entities.
 */
package com.telsaria.webdav.dto;

public enum MigrationResultEnum {
    SUCCESS,
    FAIL
}
