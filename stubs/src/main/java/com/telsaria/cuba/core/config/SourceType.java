/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.config;

public enum SourceType {
    SYSTEM, APP, DATABASE
}
