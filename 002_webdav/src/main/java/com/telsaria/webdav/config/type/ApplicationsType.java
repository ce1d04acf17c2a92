/*
 * Converts the webdav.applications setting between its JSON text and an Applications object whose
 * map is keyed by application id. Factory parses the text and Stringify writes it back, and both
 * use one shared Gson instance and one map type, so a value survives a round trip.
 */
package com.telsaria.webdav.config.type;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsaria.cuba.core.config.type.TypeFactory;
import com.telsaria.cuba.core.config.type.TypeStringify;
import com.telsaria.webdav.dto.Application;
import com.telsaria.webdav.dto.Applications;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * Reads and writes the webdav.applications JSON: an object of applications keyed by id.
 */
public class ApplicationsType {
    protected static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic map type that Gson needs, and
     * LinkedHashMap keeps the JSON key order, which decides which application
     * getApplicationByExtension finds first.
     */
    protected static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Application>>() {}.getType();

    public static class Factory extends TypeFactory {
        @Override
        public Object build(String string) {
            // The parsed map is wrapped without copying, so Applications sees the same key order
            // as the JSON.
            return new Applications(GSON.fromJson(string, MAP_TYPE));
        }
    }

    public static class Stringify extends TypeStringify {
        @Override
        public String stringify(Object value) {
            // The value must be an Applications; anything else fails the cast with
            // ClassCastException.
            return GSON.toJson(((Applications) value).getApplications(), MAP_TYPE);
        }
    }
}
