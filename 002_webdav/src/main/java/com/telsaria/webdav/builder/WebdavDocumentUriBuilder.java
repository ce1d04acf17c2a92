package com.telsaria.webdav.builder;

import com.telsaria.webdav.config.WebdavConfig;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavTools;

public class WebdavDocumentUriBuilder extends WebdavUriBuilder {

    public WebdavDocumentUriBuilder(WebdavTools wt, WebdavConfig webdavConfig) {
        super(wt, webdavConfig);
    }

    @Override
    protected String buildRest(WebdavDocumentVersion usedVersion, String encodedFileName) {
        // The path keys on the owning document's id, not the version's; the file name still comes
        // from the version in use.
        return "document/" + usedVersion.getWebdavDocument().getId() + "/" + encodedFileName;
    }
}
