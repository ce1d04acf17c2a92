package com.telsaria.webdav.config;

import com.telsaria.cuba.core.config.Config;
import com.telsaria.cuba.core.config.Property;
import com.telsaria.cuba.core.config.Source;
import com.telsaria.cuba.core.config.SourceType;
import com.telsaria.cuba.core.config.defaults.Default;
import com.telsaria.cuba.core.config.defaults.DefaultBoolean;
import com.telsaria.cuba.core.config.defaults.DefaultLong;
import com.telsaria.cuba.core.config.defaults.DefaultString;
import com.telsaria.cuba.core.config.type.Factory;
import com.telsaria.cuba.core.config.type.Stringify;
import com.telsaria.webdav.config.type.ApplicationsType;
import com.telsaria.webdav.dto.Applications;

/**
 * Read from the database source. By default the URL prefix is used, WebDAV is off, versioning is
 * on, and locks expire after 600000 ms, which is 10 minutes. Each application entry maps protocol
 * types to link prefixes and lists the file extensions it handles.
 */
@Source(type = SourceType.DATABASE)
public interface WebdavConfig extends Config {

    /**
     * @return indicates whether to use an URL prefix
     */
    @Property("webdav.useUrlPrefix")
    @DefaultBoolean(true)
    boolean getUseUrlPrefix();

    /**
     * @return Returns an URL prefix
     */
    @Property("webdav.urlPrefix")
    @DefaultString("https://localhost:8443/app/webdav")
    String getUrlPrefix();

    /**
     * @return Indicates applications which support WebDAV and registered protocols per application
     */
    @Property("webdav.applications")
    @Default("{\"ms-word\":{\"name\":\"Microsoft Word\",\"protocols\":{\"writable\":\"ms-word:ofe%7Cu%7C\",\"read_only\":\"ms-word:ofv%7Cu%7C\"},\"extensions\":[\"docx\",\"doc\",\"rtf\"]},\"ms-excel\":{\"name\":\"Microsoft Excel\",\"protocols\":{\"writable\":\"ms-excel:ofe%7Cu%7C\",\"read_only\":\"ms-excel:ofv%7Cu%7C\"},\"extensions\":[\"xls\",\"xlsx\"]},\"ms-powerpoint\":{\"name\":\"Microsoft PowerPoint\",\"protocols\":{\"writable\":\"ms-powerpoint:ofe%7Cu%7C\",\"read_only\":\"ms-powerpoint:ofv%7Cu%7C\"},\"extensions\":[\"ppt\",\"pptx\"]}}")
    @Factory(factory = ApplicationsType.Factory.class)
    @Stringify(stringify = ApplicationsType.Stringify.class)
    Applications getApplications();

    /**
     * @return Lock timeout period in milliseconds
     */
    @Property("webdav.lockTimeout")
    @DefaultLong(600000L)
    Long getWebdavLockTimeout();

    /**
     * @return Whether WebDAV is enabled
     */
    @Property("webdav.enabled")
    @DefaultBoolean(false)
    Boolean getIsWebdavEnabled();

    /**
     * Writes the same webdav.enabled key the getter reads. The getter returns a Boolean but this
     * setter takes a primitive, so null can never be written through it.
     */
    @Property("webdav.enabled")
    void setIsWebdavEnabled(boolean yes);

    /**
     * @return Whether WebDAV file versioning is enabled
     */
    @Property("webdav.versioningEnabled")
    @DefaultBoolean(true)
    Boolean getIsWebdavVersioningEnabled();

    /**
     * Shares the webdav.versioningEnabled key with the getter above and likewise cannot write
     * null.
     */
    @Property("webdav.versioningEnabled")
    void setIsWebdavVersioningEnabled(boolean yes);

    /**
     * @return Name of http session attribute that includes current user's session
     */
    @Property("webdav.httpSessionAttribute")
    @Default("webdavUserSessionId")
    String getWebdavHttpSessionAttribute();

    /**
     * @return Non-versioning merge policies in comma separated format.
     */
    @Property("webdav.nonVersioningMergePolicies")
    @Default("FastForwardMergePolicy,RebaseMergePolicy,CancelTheirMergePolicy")
    String getNonVersioningMergePolicies();
}
