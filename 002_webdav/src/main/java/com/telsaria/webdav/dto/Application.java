package com.telsaria.webdav.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An application that opens documents over WebDAV: the link prefix for each protocol type and the
 * file extensions it handles.
 */
public class Application implements Serializable {
    private static final long serialVersionUID = 5216305469405371744L;

    protected String name;
    protected Map<ApplicationProtocolType, String> protocols = new EnumMap<>(ApplicationProtocolType.class);
    protected List<String> extensions = new ArrayList<>();

    public Application() {
    }

    public Application(String name, Map<ApplicationProtocolType, String> protocols, List<String> extensions) {
        this.name = name;
        this.protocols = protocols;
        this.extensions = extensions;
    }

    /**
     * The fallback for files no application handles: an empty prefix for both types, so the link
     * is the plain URL that a browser downloads.
     */
    public static Application downloadApplication() {
        Map<ApplicationProtocolType, String> protocols = new EnumMap<>(ApplicationProtocolType.class);
        protocols.put(ApplicationProtocolType.WRITABLE, "");
        protocols.put(ApplicationProtocolType.READ_ONLY, "");
        return new Application("Download", protocols, new ArrayList<>());
    }

    public String getName() {
        return name;
    }

    public Map<ApplicationProtocolType, String> getProtocols() {
        return protocols;
    }

    public List<String> getExtensions() {
        return extensions;
    }
}
