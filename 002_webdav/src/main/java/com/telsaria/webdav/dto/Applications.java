package com.telsaria.webdav.dto;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The applications of webdav.applications, keyed by their id (e.g. ms-word).
 */
public class Applications implements Serializable {
    private static final long serialVersionUID = -2140985377316624337L;

    protected Map<String, Application> applications = new LinkedHashMap<>();

    public Applications(Map<String, Application> applications) {
        this.applications = applications;
    }

    public Map<String, Application> getApplications() {
        return applications;
    }

    /**
     * The first application that lists the extension, compared without case; null when none does.
     */
    @Nullable
    public Application getApplicationByExtension(@Nullable String extension) {
        return applications.values().stream()
                .filter(app -> app.getExtensions().stream().anyMatch(e -> e.equalsIgnoreCase(extension)))
                .findFirst()
                .orElse(null);
    }
}
