package com.telsaria.webdav.listener;

import com.telsaria.cuba.core.entity.EntityListener;
import com.telsaria.webdav.entity.WebdavDocument;

import org.springframework.stereotype.Component;

/**
 * A document starts without versioning, and its VERSIONING column rejects null: a null flag is
 * written as false.
 */
@Component("webdav_WebdavDocumentEntityListener")
public class WebdavDocumentEntityListener implements EntityListener<WebdavDocument> {

    @Override
    public void onBeforeInsert(WebdavDocument entity) {
        if (entity.getVersioning() == null)
            entity.setVersioning(false);
    }

    @Override
    public void onBeforeUpdate(WebdavDocument entity) {
        onBeforeInsert(entity);
    }
}
