/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.config;

/** Marker of a configuration interface read through {@link Configuration}. */
public interface Config {
}
