/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.entity;

public interface Entity<K> {
    K getId();
}
