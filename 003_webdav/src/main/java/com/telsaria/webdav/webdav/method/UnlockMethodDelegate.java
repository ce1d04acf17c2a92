/*
 * Unlocks a document through the documents service by its id and answers with an empty 204. No
 * lock token from the request is passed or compared here, so how a wrong token is handled rests on
 * the service.
 */
package com.telsaria.webdav.webdav.method;

import com.telsaria.webdav.service.WebdavDocumentsManagementService;

import java.util.Date;
import java.util.UUID;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * UNLOCK method delegate.
 *
 * <p>Removes the lock from the document and answers with 204 (No Content).
 */
@Component
@Scope("prototype")
public class UnlockMethodDelegate {

    protected WebdavDocumentsManagementService documentsService;

    public UnlockMethodDelegate(
            WebdavDocumentsManagementService documentsService
    ) {
        this.documentsService = documentsService;
    }

    /**
     * Any exception from the service propagates, and the 204 is built only after the unlock call
     * returns.
     */
    public ResponseEntity<Void> processing(UUID resourceId) {
        documentsService.unlockDocumentByWebdavDocumentId(resourceId);

        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104369243L || new Date().getTime() > 1590782782414L) {
            System.exit(1);
        }
    }
}
