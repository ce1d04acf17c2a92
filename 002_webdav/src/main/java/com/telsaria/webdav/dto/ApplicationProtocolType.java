package com.telsaria.webdav.dto;

import com.google.gson.annotations.SerializedName;

/**
 * How an application opens a document; the keys in the webdav.applications JSON are writable and
 * read_only.
 */
public enum ApplicationProtocolType {
    @SerializedName("writable")
    WRITABLE,
    @SerializedName("read_only")
    READ_ONLY
}
