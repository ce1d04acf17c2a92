/*
 * Assembles the link that opens a stored document or document version in a desktop application.
 * Callers fill fields through chained setters, usually via documentUriBuilder or
 * versionUriBuilder, which pick a subclass and fill either the single URL prefix or the protocol,
 * host, port, module prefix and dispatcher path from configuration. Callers still set the
 * application, protocol type and document or version. build checks that document and version
 * agree, validates required fields, picks a version, URI-encodes its file name as UTF-8, then
 * joins the application's protocol string, the base address and the tail from buildRest. Setters
 * mutate this instance and return it, so its state persists between build calls.
 */
package com.telsaria.webdav.builder;

import com.telsaria.bali.util.Preconditions;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.config.WebdavServerConfig;
import com.telsaria.webdav.dto.Application;
import com.telsaria.webdav.dto.ApplicationProtocolType;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavInternalServerErrorException;
import com.telsaria.webdav.tools.WebdavTools;

import io.vavr.control.Try;

import org.springframework.web.util.UriUtils;

public abstract class WebdavUriBuilder {

    protected Application application;
    protected ApplicationProtocolType applicationProtocol;
    protected String protocol;
    protected String hostname;
    protected String port;
    protected String modulePrefix;
    protected String dispatcherPath;
    /**
     * Starts non-null, so the null check in prefix mode passes even if urlPrefix is never called;
     * only an explicit null fails it.
     */
    protected String urlPrefix = "";
    /**
     * Chooses between the single prefix and the five server parts, both in checkFieldsNotNull and
     * in buildURI.
     */
    protected boolean useUrlPrefix;
    protected WebdavDocument document;
    protected WebdavDocumentVersion documentVersion;
    protected WebdavTools wt;
    protected WebdavConfig webdavConfig;

    /**
     * Looks the tools and config up from the application container instead of taking them as
     * arguments.
     */
    public WebdavUriBuilder() {
        this(AppBeans.get(WebdavTools.class), AppBeans.get(WebdavConfig.class));
    }

    public WebdavUriBuilder(WebdavTools wt, WebdavConfig webdavConfig) {
        this.wt = wt;
        this.webdavConfig = webdavConfig;
    }

    public WebdavUriBuilder application(Application application) { this.application = application; return this; }

    public WebdavUriBuilder applicationProtocol(ApplicationProtocolType applicationProtocol) { this.applicationProtocol = applicationProtocol; return this; }

    public WebdavUriBuilder protocol(String protocol) { this.protocol = protocol; return this; }

    public WebdavUriBuilder urlPrefix(String urlPrefix) { this.urlPrefix =urlPrefix; return this; }

    public WebdavUriBuilder useUrlPrefix(boolean useUrlPrefix) { this.useUrlPrefix = useUrlPrefix; return this; }

    public WebdavUriBuilder hostname(String hostname) { this.hostname = hostname; return this; }

    public WebdavUriBuilder port(String port) { this.port = port; return this; }

    public WebdavUriBuilder modulePrefix(String prefix) { this.modulePrefix = prefix; return this; }

    public WebdavUriBuilder dispatcherPath(String dispatcherPath) { this.dispatcherPath = dispatcherPath; return this; }

    public WebdavUriBuilder document(WebdavDocument document) { this.document = document; return this; }

    /**
     * Replaces the tools that the version subclass uses to encode its file name.
     */
    public WebdavUriBuilder tools(WebdavTools wt) { this.wt = wt; return this; }

    public WebdavUriBuilder version(WebdavDocumentVersion documentVersion) { this.documentVersion = documentVersion; return this; }

    public String build() {
        // Uses reference identity, so a version whose getWebdavDocument returns a different object
        // than the one given to document fails, even if both represent the same record. This runs
        // before the null checks.
        if ((document != null) && (documentVersion != null)
                && (documentVersion.getWebdavDocument() != document))
            throw new WebdavInternalServerErrorException(WebdavCause.OBJECTS_ARE_NOT_COMPATIBLE);

        checkFieldsNotNull();

        // An explicit version wins; with only a document, the link points at its last version.
        WebdavDocumentVersion usedVersion = documentVersion != null
                ? documentVersion
                : document.getLastVersion();
        // Spaces and other reserved characters are percent-encoded: "my report.docx" becomes
        // "my%20report.docx". Any failure inside is reported with this single cause.
        String encodedFileName = Try.of(() -> UriUtils.encode(usedVersion.getFileDescriptor().getName(), "UTF-8"))
                .getOrElseThrow(() -> new WebdavInternalServerErrorException(WebdavCause.UTF8_ENCODING_NOT_SUPPORTED));

        return buildURI(usedVersion, encodedFileName);
    }

    protected String buildURI(WebdavDocumentVersion ver, String encodedFileName) {
        // Begins with the protocol string registered for the chosen protocol type, such as the
        // configured ms-word:ofe%7Cu%7C.
        StringBuilder result = new StringBuilder()
                .append(application.getProtocols().get(applicationProtocol));

        if(useUrlPrefix) {
            result.append(urlPrefix)
                    .append("/");
        } else {
            result.append(protocol)
                    .append("://")
                    .append(hostname)
                    .append(":")
                    .append(port)
                    .append("/")
                    .append(modulePrefix)
                    .append("/")
                    .append(dispatcherPath)
                    .append("/");
        }


        return result.append(buildRest(ver, encodedFileName))
                .toString();
    }

    /**
     * The base tail is just the encoded name; both subclasses override it to add document or
     * version path segments.
     */
    protected String buildRest(WebdavDocumentVersion ver, String encodedFileName) {
        return encodedFileName;
    }

    protected void checkFieldsNotNull() {
        Preconditions.checkNotNullArgument(application);
        Preconditions.checkNotNullArgument(applicationProtocol);

        if(useUrlPrefix) {
            Preconditions.checkNotNullArgument(urlPrefix);
        } else {
            Preconditions.checkNotNullArgument(protocol);
            Preconditions.checkNotNullArgument(hostname);
            Preconditions.checkNotNullArgument(port);
            Preconditions.checkNotNullArgument(modulePrefix);
            Preconditions.checkNotNullArgument(dispatcherPath);
        }
        // At least one of document or version is needed, because build reads the file name from a
        // version taken from either.
        if (document == null && documentVersion == null)
            throw new IllegalArgumentException("Null reference passed as parameter");
    }

    /**
     * Returns the same instance it was given, filled for the mode chosen by webdavConfig;
     * serverConfig is read only when the prefix is off.
     */
    public static WebdavUriBuilder configureUrlBuilder(WebdavUriBuilder instance, WebdavServerConfig serverConfig, WebdavConfig webdavConfig) {
        WebdavUriBuilder uriBuilder;
        if (webdavConfig.getUseUrlPrefix()) {
            uriBuilder = instance
                    .urlPrefix(webdavConfig.getUrlPrefix())
                    .useUrlPrefix(true);
        } else {
            uriBuilder = instance
                    .protocol(serverConfig.getProtocol())
                    .hostname(serverConfig.getHostname())
                    .port(serverConfig.getPort())
                    .modulePrefix(serverConfig.getModulePrefix())
                    .dispatcherPath(serverConfig.getDispatcherPath());
        }
        return uriBuilder;
    }

    /**
     * Links built here follow the document, not a single version.
     */
    public static WebdavUriBuilder documentUriBuilder(WebdavTools wt, WebdavConfig webdavConfig, WebdavServerConfig serverConfig) {
        return configureUrlBuilder(new WebdavDocumentUriBuilder(wt, webdavConfig), serverConfig, webdavConfig);
    }

    public static WebdavUriBuilder versionUriBuilder(WebdavTools wt, WebdavConfig webdavConfig, WebdavServerConfig serverConfig) {
        return configureUrlBuilder(new WebdavDocumentVersionUriBuilder(wt, webdavConfig), serverConfig, webdavConfig);
    }

    /**
     * Getters expose builder state; urlPrefix, useUrlPrefix and the tools have none.
     */
    public Application getApplication() {
        return application;
    }

    public ApplicationProtocolType getApplicationProtocol() {
        return applicationProtocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPort() {
        return port;
    }

    public String getModulePrefix() {
        return modulePrefix;
    }

    public String getDispatcherPath() {
        return dispatcherPath;
    }

    public WebdavDocument getDocument() {
        return document;
    }

    public WebdavDocumentVersion getDocumentVersion() {
        return documentVersion;
    }
}
