package com.telsaria.webdav.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a link was made for, as named values; a link stores it as its JSON context.
 */
public class WebdavLinkContext implements Serializable {
    private static final long serialVersionUID = -6187311815046302207L;

    protected final Map<String, Object> context = new LinkedHashMap<>();

    public WebdavLinkContext put(String name, Object value) {
        context.put(name, value);
        return this;
    }

    public Map<String, Object> getContext() {
        return context;
    }
}
