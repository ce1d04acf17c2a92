package com.telsaria.webdav.listener;

import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.EntityListener;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.tools.WebdavTools;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.stereotype.Component;

/**
 * SHA1SUM and CONTENT_TYPE reject null, and the content type must parse as a media type: a
 * version saved without a sum gets the SHA-1 of its stored file, and one without a parseable
 * content type gets the type of its file name.
 */
@Component("webdav_WebdavDocumentVersionEntityListener")
public class WebdavDocumentVersionEntityListener implements EntityListener<WebdavDocumentVersion> {
    protected WebdavTools wtools;
    protected FileStorageAPI fileStorage;

    public WebdavDocumentVersionEntityListener(WebdavTools wtools, FileStorageAPI fileStorage) {
        this.wtools = wtools;
        this.fileStorage = fileStorage;
    }

    @Override
    public void onBeforeInsert(WebdavDocumentVersion entity) {
        if (entity.getSha1sum() == null)
            entity.setSha1sum(wtools.calculateSha1Hex(entity.getFileDescriptor(), fileStorage::openStream));
        try {
            entity.getContentTypeAsMediaType();
        } catch (IllegalArgumentException e) {
            entity.setContentTypeAsMediaType(MediaTypeFactory.getMediaType(entity.getFileDescriptor().getName())
                    .orElse(MediaType.APPLICATION_OCTET_STREAM));
        }
    }

    @Override
    public void onBeforeUpdate(WebdavDocumentVersion entity) {
        onBeforeInsert(entity);
    }
}
