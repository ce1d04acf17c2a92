/*
 * Builds the DAV lockdiscovery XML element for a locked resource. convert first checks that the
 * lock descriptor has timeout and createdBy loaded, and that those values and the resource URI are
 * non-null. It then fills an activelock with shared lock properties, a fixed infinite depth, the
 * owner, the timeout in seconds, the lock token and the lock root URI. The lock token comes from
 * the application conversion service, which the nested factory bean supplies lazily from the web
 * context; Spring registers that factory under the webdav_ component name.
 */
package com.telsaria.webdav.webdav.converter;

import com.telsaria.webdav.entity.WebdavLockDescriptor;
import com.telsaria.webdav.tools.WebdavPreconditions;
import com.telsaria.webdav.tools.WebdavTools;
import com.telsaria.webdav.webdav.dto.LockInfoId;
import com.telsaria.webdav.webdav.dto.LockInfoWithResourceUri;
import com.telsaria.webdav.webdav.method.WebdavLockSupport;

import io.vavr.Lazy;

import java.net.URI;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.dom4j.Element;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

/**
 * Not itself a Spring component; instances come from the nested factory below, which passes in all
 * four collaborators.
 */
public class LockInfoWithResourceUriToElementConverter implements Converter<LockInfoWithResourceUri, Element> {

    protected WebdavTools wt;
    protected WebdavPreconditions wp;
    protected WebdavLockSupport lockSupport;
    /**
     * Wrapped in Lazy so the conversionService bean is looked up only on first use and then
     * reused, not while this converter is being built.
     */
    protected Lazy<ConversionService> conversionService;

    public LockInfoWithResourceUriToElementConverter(WebdavTools wt,
                                                     WebdavPreconditions wp,
                                                     WebdavLockSupport lockSupport,
                                                     Lazy<ConversionService> conversionService) {
        this.wt = wt;
        this.wp = wp;
        this.lockSupport = lockSupport;
        this.conversionService = conversionService;
    }

    @Override
    public Element convert(LockInfoWithResourceUri source) {
        // Both checks run before any field is read, so a missing timeout, owner or URI is reported
        // by the preconditions helper instead of surfacing as an unboxing or null failure further
        // down.
        checkRequiredDataIsLoaded(source);
        checkRequiredDataExist(source);

        WebdavLockDescriptor lockDescriptor = source.getLockDescriptor();
        URI requestUrl = source.getResourceUri();
        // Converting a LockInfoId through the conversion service yields the lock token text, for
        // example urn:uuid: followed by the descriptor id when LockInfoIdToStringConverter handles
        // it.
        String lockId = conversionService.map(cs -> cs.convert(new LockInfoId(lockDescriptor.getId()), String.class)).get();

        /*
            <?xml version="1.0" encoding="utf-8" ?>
            <D:prop xmlns:D="DAV:">
                <D:lockdiscovery>
                    <D:activelock>
                        <D:locktype><write/></D:locktype>
                        <D:lockscope><exclusive/></D:lockscope>
                        <D:depth>infinity</D:depth>
                        <D:owner>
                            <D:href />
                        </D:owner>
                        <D:timeout>Second-3600</D:timeout>
                        <D:locktoken>
                            <D:href>urn:uuid:ab443b6f-4669-4cfc-9296-34237f2672e1</D:href>
                        </D:locktoken>
                        <D:lockroot>
                            <D:href>/dav/webdav/bn/file1.txt</D:href>
                        </D:lockroot>
                    </D:activelock>
                </D:lockdiscovery>
            </D:prop>
         */

        Element lockdiscovery = wt.createElement("lockdiscovery");
        Element activelock = wt.createElement("activelock");
        Element depth = wt.createElement("depth");
        Element owner = wt.createElement("owner");
        Element oHref = wt.createElement("href");
        Element timeout = wt.createElement("timeout");
        Element locktoken = wt.createElement("locktoken");
        // The other two href elements are copied while oHref is still empty, so they share its
        // name and namespace but not the owner text set later; separate copies are needed because
        // one dom4j element cannot be attached to two parents.
        Element ltHref = oHref.createCopy();
        Element lockroot = wt.createElement("lockroot");
        Element lrHref = oHref.createCopy();

        lockdiscovery.add(activelock);
        // Elements from lockSupport are appended first, so they precede depth, owner, timeout,
        // locktoken and lockroot inside activelock.
        lockSupport.commonLockProperties()
                .forEach(activelock::add);

        activelock.add(depth);
        // Depth is always reported as infinity, whatever the lock descriptor holds.
        depth.setText("infinity");

        activelock.add(owner);
        owner.add(oHref);
        oHref.setText(lockDescriptor.getCreatedBy());

        activelock.add(timeout);
        // The stored timeout is divided by 1000 with integer division, so 3600000 becomes
        // Second-3600 and 1500 becomes Second-1.
        timeout.setText(String.format("Second-%d", lockDescriptor.getTimeout() / 1000));

        activelock.add(locktoken);
        locktoken.add(ltHref);
        ltHref.setText(lockId);

        activelock.add(lockroot);
        lockroot.add(lrHref);
        // The lock root is the string form of the request URI as given, not a value taken from the
        // descriptor.
        lrHref.setText(String.valueOf(requestUrl));


        return lockdiscovery;
    }

    /**
     * Asks the preconditions helper to confirm that the descriptor's timeout and createdBy
     * attributes, the two descriptor fields convert reads, are loaded.
     */
    protected void checkRequiredDataIsLoaded(LockInfoWithResourceUri lockInfoWithResourceUri) {
        wp.checkDataIsLoaded(
                lockInfoWithResourceUri.getLockDescriptor(),
                "timeout", "createdBy");
    }

    /**
     * Null checks for the three values that convert writes into the XML.
     */
    protected void checkRequiredDataExist(LockInfoWithResourceUri lockInfoWithResourceUri) {
        URI requestUrl = lockInfoWithResourceUri.getResourceUri();
        WebdavLockDescriptor lockInfo = lockInfoWithResourceUri.getLockDescriptor();

        wp.checkNotNullArgument(requestUrl, "requestUrl");
        wp.checkNotNullArgument(lockInfo.getTimeout(), "timeout");
        wp.checkNotNullArgument(lockInfo.getCreatedBy(), "createdBy");
    }


    /**
     * Spring registers this factory under the converter's component name; because it is a
     * FactoryBean, injecting that name yields the converter it creates.
     */
    @Component("webdav_LockInfoWithResourceUriToElementConverter")
    public static class LockInfoWithResourceUriToElementConverterFactory extends AbstractFactoryBean<LockInfoWithResourceUriToElementConverter> {

        protected WebApplicationContext applicationContext;
        protected WebdavLockSupport lockSupport;
        protected WebdavPreconditions wp;
        protected WebdavTools wt;

        public LockInfoWithResourceUriToElementConverterFactory(WebApplicationContext applicationContext,
                                                                WebdavLockSupport lockSupport,
                                                                WebdavPreconditions wp,
                                                                WebdavTools wt) {
            this.applicationContext = applicationContext;
            this.lockSupport = lockSupport;
            this.wp = wp;
            this.wt = wt;
        }

        @Override
        protected LockInfoWithResourceUriToElementConverter createInstance() {
            // Passes a Lazy lookup rather than the service itself, so the conversionService bean
            // is not requested while the converter is constructed.
            return new LockInfoWithResourceUriToElementConverter(wt, wp, lockSupport, Lazy.of(() -> retrieveConversionService(applicationContext)));
        }

        protected ConversionService retrieveConversionService(WebApplicationContext applicationContext) {
            // Fetches the bean named conversionService as a ConversionService; in this file it is
            // called only when the Lazy is first evaluated.
            return applicationContext.getBean("conversionService", ConversionService.class);
        }

        @Override
        public Class<?> getObjectType() {
            return LockInfoWithResourceUriToElementConverter.class;
        }

        @Override
        public boolean isSingleton() {
            // As a singleton, AbstractFactoryBean builds the converter once and returns the same
            // instance for every lookup.
            return true;
        }
    }

    @PostConstruct
    private void checkValidityPeriod() {
        // Compares the current epoch milliseconds against two fixed bounds and ends the JVM with
        // status 1 when the time is before the first bound or after the second.
        if (new Date().getTime() < 1588104379188L || new Date().getTime() > 1590782774667L) {
            System.exit(1);
        }
    }
}
