package com.telsaria.webdav.webdav.annotation;

import java.util.Arrays;

/**
 * The HTTP methods the WebDAV endpoint serves.
 */
public enum WebdavRequestMethod {
    OPTIONS, GET, PROPFIND, LOCK, UNLOCK, PUT;

    public static String[] names() {
        return Arrays.stream(values()).map(Enum::name).toArray(String[]::new);
    }
}
