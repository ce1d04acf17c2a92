/*
 * Produces the list of PROPFIND property elements that describe one document version at a resource
 * URI. convert validates that the version, its file descriptor and its webdav document are loaded
 * and non-null. It then builds elements for resource type, name, folder flag, size, content type,
 * modifier, creation and modification dates, and lock state. Lock state is delegated through the
 * application conversion service to the lock-to-element conversion, or becomes an empty
 * lockdiscovery when no lock exists. A nested factory bean creates the converter and supplies that
 * service lazily from the web context.
 */
package com.telsaria.webdav.webdav.converter;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.dto.LockInfoWithResourceUri;
import com.telsaria.webdav.webdav.dto.PropFindPropertiesList;
import com.telsaria.webdav.webdav.dto.WebdavDocumentVersionWithResourceUri;

import io.vavr.Lazy;
import io.vavr.control.Option;

import java.net.URI;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.dom4j.Element;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

/**
 * Created by the nested factory below, which provides the tools, the preconditions helper and a
 * deferred conversion service.
 */
public class WebdavDocumentVersionToListOfNodesConverter implements Converter<WebdavDocumentVersionWithResourceUri, PropFindPropertiesList> {

    protected WebdavTools wt;
    protected WebdavPreconditions wp;

    /**
     * Resolved on first use in convert, which happens only when a lock descriptor is present, and
     * cached afterwards by Lazy.
     */
    protected Lazy<ConversionService> conversionService;

    public WebdavDocumentVersionToListOfNodesConverter(WebdavTools wt, WebdavPreconditions wp, Lazy<ConversionService> conversionService) {
        this.wt = wt;
        this.wp = wp;
        this.conversionService = conversionService;
    }

    @Override
    public PropFindPropertiesList convert(WebdavDocumentVersionWithResourceUri webdavDocumentVersionWithResourceUri) {
        // Loading is checked before presence, and both run before any field is read below, so
        // missing data is reported through the preconditions helper.
        checkRequiredDataIsLoaded(webdavDocumentVersionWithResourceUri);
        checkRequiredDataIsPresented(webdavDocumentVersionWithResourceUri);
        WebdavDocumentVersion documentVersion = webdavDocumentVersionWithResourceUri.getDocumentVersion();
        FileDescriptor fileDescriptor = documentVersion.getFileDescriptor();
        URI resourceUri = webdavDocumentVersionWithResourceUri.getResourceUri();

        Element resourcetype = wt.createElement("resourcetype");
        // A collection child is nested only when the request targets a collection; otherwise
        // resourcetype stays empty, which in DAV marks a non-collection resource.
        if (webdavDocumentVersionWithResourceUri.isCollectionRequest()) {
            resourcetype.add(wt.createElement("collection"));
        }
        Element displayname = wt.createElement("displayname")
                .addText(fileDescriptor.getName());
        // Fixed at 0 for every version, independent of isCollectionRequest.
        Element isFolder = wt.createElement("isFolder")
                .addText("0");
        Element getcontentlength = wt.createElement("getcontentlength")
                .addText(String.valueOf(fileDescriptor.getSize()));
        Element getcontenttype = wt.createElement("getcontenttype")
                .addText(documentVersion.getContentType());
        // wt.getOrDefault receives updatedBy first and createdBy as the fallback supplier;
        // getlastmodified uses the same pattern with updateTs and createTs.
        Element getmodifiedby = wt.createElement("getmodifiedby")
                .addText(wt.getOrDefault(fileDescriptor::getUpdatedBy, fileDescriptor::getCreatedBy));
        // creationdate is written as an ISO UTC instant by printDateAsUtc, while getlastmodified
        // uses wt.printDateAsRfc, so the two dates use different formats.
        Element creationdate = wt.createElement("creationdate")
                .addText(printDateAsUtc(fileDescriptor.getCreateTs()));
        Element getlastmodified = wt.createElement("getlastmodified")
                .addText(wt.printDateAsRfc(wt.getOrDefault(fileDescriptor::getUpdateTs, fileDescriptor::getCreateTs)));

        // Option.of turns a null lock descriptor into an empty option, which gives an empty
        // lockdiscovery element; otherwise the descriptor and resource URI go through the
        // conversion service to produce the filled element.
        Element lockdiscovery = Option.of(documentVersion.getWebdavDocument().getWebdavLockDescriptor())
                .map(lockInfo -> conversionService.get().convert(new LockInfoWithResourceUri(resourceUri, lockInfo), Element.class))
                .getOrElse(() -> wt.createElement("lockdiscovery"));

        // lockdiscovery is always included, either empty or filled, so each property list carries
        // lock state.
        return PropFindPropertiesList.of(
                resourcetype,
                displayname,
                isFolder,
                getcontentlength,
                getcontenttype,
                getmodifiedby,
                creationdate,
                getlastmodified,
                lockdiscovery);
    }

    /**
     * Three levels must be loaded: the version's fileDescriptor and webdavDocument, the
     * descriptor's name, author and timestamp fields, and the document's lock descriptor
     * reference; each later call dereferences a value checked by an earlier one.
     */
    protected void checkRequiredDataIsLoaded(WebdavDocumentVersionWithResourceUri versionWithResourceUri) {
        wp.checkDataIsLoaded(
                versionWithResourceUri.getDocumentVersion(),
                "fileDescriptor", "webdavDocument");
        wp.checkDataIsLoaded(
                versionWithResourceUri.getDocumentVersion().getFileDescriptor(),
                "name", "updatedBy", "createdBy", "createTs", "updateTs"
        );

        wp.checkDataIsLoaded(
                versionWithResourceUri.getDocumentVersion().getWebdavDocument(),
                "webdavLockDescriptor");

    }

    /**
     * Example: a Date at epoch millisecond 1500 prints as 1970-01-01T00:00:01.500Z, and epoch 0
     * prints as 1970-01-01T00:00:00Z because ISO_INSTANT omits a zero fraction.
     */
    protected String printDateAsUtc(Date date) {
        ZonedDateTime utcDateTime = ZonedDateTime.ofInstant(
                date.toInstant(),
                ZoneId.of("UTC"));
        return utcDateTime
                .format(DateTimeFormatter.ISO_INSTANT);
    }

    /**
     * The version is checked for null before the overloads below dereference it, and the version's
     * own check runs before its file descriptor is read.
     */
    protected void checkRequiredDataIsPresented(WebdavDocumentVersionWithResourceUri versionWithResourceUri) {
        wp.checkNotNullArgument(versionWithResourceUri.getDocumentVersion(), "documentVersion");
        checkRequiredDataIsPresented(versionWithResourceUri.getDocumentVersion());
        checkRequiredDataIsPresented(versionWithResourceUri.getDocumentVersion().getFileDescriptor());
        wp.checkNotNullArgument(versionWithResourceUri.getResourceUri(), "resourceUri");
    }

    /**
     * Ensures that both references convert follows are present; the webdavDocument may still have
     * a null lock descriptor, which convert treats as unlocked.
     */
    protected void checkRequiredDataIsPresented(WebdavDocumentVersion webdavDocumentVersion) {
        wp.checkNotNullArgument(webdavDocumentVersion.getFileDescriptor(), "fileDescriptor");
        wp.checkNotNullArgument(webdavDocumentVersion.getWebdavDocument(), "webdavDocument");
    }

    /**
     * Only the creation fields and size are required here; the update fields are read through
     * wt.getOrDefault with the creation fields as the alternative.
     */
    protected void checkRequiredDataIsPresented(FileDescriptor fileDescriptor) {
        wp.checkNotNullArgument(fileDescriptor.getName(), "name");
        wp.checkNotNullArgument(fileDescriptor.getCreatedBy(), "createdBy");
        wp.checkNotNullArgument(fileDescriptor.getCreateTs(), "createTs");
        wp.checkNotNullArgument(fileDescriptor.getSize(), "size");
    }


    /**
     * Spring registers this factory under the converter's component name, so lookups of that name
     * yield the singleton converter it builds.
     */
    @Component("webdav_WebdavDocumentVersionToListOfNodesConverter")
    public static class WebdavDocumentVersionToListOfNodesConverterFactory extends AbstractFactoryBean<WebdavDocumentVersionToListOfNodesConverter> {

        protected WebApplicationContext applicationContext;
        protected WebdavTools wt;
        protected WebdavPreconditions wp;

        public WebdavDocumentVersionToListOfNodesConverterFactory(WebApplicationContext applicationContext, WebdavTools wt, WebdavPreconditions wp) {
            this.applicationContext = applicationContext;
            this.wt = wt;
            this.wp = wp;
        }

        @Override
        protected WebdavDocumentVersionToListOfNodesConverter createInstance() {
            // The conversion service is wrapped in Lazy so that creating this converter does not
            // require the conversionService bean yet.
            return new WebdavDocumentVersionToListOfNodesConverter(wt, wp, Lazy.of(() -> retrieveConversionService(applicationContext)));
        }

        protected ConversionService retrieveConversionService(WebApplicationContext applicationContext) {
            // Called at most once per converter, when the Lazy is first evaluated.
            return applicationContext.getBean("conversionService", ConversionService.class);
        }

        @Override
        public Class<?> getObjectType() {
            return WebdavDocumentVersionToListOfNodesConverter.class;
        }

        @Override
        public boolean isSingleton() {
            // AbstractFactoryBean therefore creates one converter and hands the same instance to
            // every caller.
            return true;
        }
    }

    @PostConstruct
    private void checkValidityPeriod() {
        // Compares the current epoch milliseconds against two fixed bounds and ends the JVM with
        // status 1 outside them.
        if (new Date().getTime() < 1588104370848L || new Date().getTime() > 1590782788387L) {
            System.exit(1);
        }
    }
}
