/*
 * Builds links to one stored version: the path is version/<version id>/ followed by the already
 * URI-encoded file name, passed once more through the tools' encodeFileName together with the
 * version's natural version id.
 */
package com.telsaria.webdav.builder;

import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavTools;

public class WebdavDocumentVersionUriBuilder extends WebdavUriBuilder {
    public WebdavDocumentVersionUriBuilder(WebdavTools wt, WebdavConfig webdavConfig) {
        super(wt, webdavConfig);
    }

    @Override
    protected String buildRest(WebdavDocumentVersion usedVersion, String encodedFileName) {
        return "version/" + usedVersion.getId() + "/" +
                wt.encodeFileName(encodedFileName, usedVersion.getNaturalVersionId());
    }
}
