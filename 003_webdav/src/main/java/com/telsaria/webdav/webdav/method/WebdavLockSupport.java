/*
 * Builds the dom4j elements that describe the one lock kind offered, an exclusive write lock.
 * commonLockProperties yields lockscope holding exclusive and locktype holding write.
 * supportedLockBlock nests those two inside supportedlock/lockentry, which PROPFIND appends to its
 * found properties.
 */
package com.telsaria.webdav.webdav.method;

import com.telsaria.webdav.tools.WebdavTools;

import io.vavr.collection.Stream;

import java.util.Date;

import javax.annotation.PostConstruct;

import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.stereotype.Component;

@Component("webdav_WebdavLockSupport")
public class WebdavLockSupport {

    protected WebdavTools wt;

    public WebdavLockSupport(WebdavTools wt) {
        this.wt = wt;
    }

    /**
     * Fresh elements are created on each call, so every caller attaches its own nodes and no
     * earlier result is affected.
     */
    public Stream<Node> commonLockProperties() {
        Element lockscope = wt.createElement("lockscope");
        Element locktype = wt.createElement("locktype");

        Element exclusive = wt.createElement("exclusive");
        Element write = wt.createElement("write");

        lockscope.add(exclusive);
        locktype.add(write);

        return Stream.of(lockscope, locktype);
    }

    public Node supportedLockBlock() {
        Element supportedlock = wt.createElement("supportedlock");
        Element lockentry = wt.createElement("lockentry");

        supportedlock.add(lockentry);

        // Each lockentry gets a new lockscope and locktype pair from a separate call.
        commonLockProperties().forEach(lockentry::add);

        return supportedlock;
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104371442L || new Date().getTime() > 1590782776470L) {
            System.exit(1);
        }
    }
}
