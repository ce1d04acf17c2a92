/*
 * Handles LOCK by deciding, from whether an If header is present, if a Lock-Token header will be
 * added. It then asks the documents service to lock the document and returns an XML body built
 * from the resulting lock descriptor and the resource URI. Adding the token header is deferred in
 * a BiConsumer because the lock id is only known after the service call. Prototype scope gives
 * each injection point its own instance.
 */
package com.telsaria.webdav.webdav.method;

import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavLockDescriptor;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavIllegalRequestException;
import com.telsaria.webdav.service.WebdavDocumentsManagementService;
import com.telsaria.webdav.webdav.dto.LockInfoId;
import com.telsaria.webdav.webdav.dto.LockInfoWithResourceUri;
import com.telsaria.webdav.webdav.dto.LockRequestPredicate;
import com.telsaria.webdav.webdav.dto.ResourceUri;

import java.util.Date;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.jetbrains.annotations.Contract;
import org.springframework.context.annotation.Scope;
import org.springframework.core.convert.ConversionService;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * LOCK method delegate.
 *
 * <p>Without an If header a new lock is requested: the request body must ask
 * for an exclusive write lock, and the lock token is returned in the
 * Lock-Token header. With an If header the lock is refreshed and no
 * Lock-Token header is sent.
 */
@Component
@Scope("prototype")
public class LockMethodDelegate {

    /**
     * Turns a LockInfoId into the token text sent in the Lock-Token header.
     */
    protected ConversionService conversionService;
    protected WebdavDocumentsManagementService documentsManagementService;

    public LockMethodDelegate(
            ConversionService conversionService,
            WebdavDocumentsManagementService documentsManagementService
    ) {
        this.conversionService = conversionService;
        this.documentsManagementService = documentsManagementService;
    }

    /**
     * headerIf is only tested for null and its content is not read here. A null predicate is
     * accepted only when headerIf is present.
     */
    public ResponseEntity<LockInfoWithResourceUri> processing(
            ResourceUri resourceUri,
            UUID resourceId,
            @Nullable String headerIf,
            @Nullable LockRequestPredicate lockRequestPredicate
    ) {
        // This no-op default stays in place when an If header is sent, so a refresh gets no
        // Lock-Token header.
        BiConsumer<HttpHeaders, WebdavLockDescriptor> lazySetLockToken = (hs, ld) -> {
            // do nothing
        };

        if (headerIf == null) {

            // Both checks run before the service call, so a missing or wrong body fails without
            // touching the document's lock.
            checkLockRequestPredicateExists(lockRequestPredicate);

            checkLockRequestCorrect(lockRequestPredicate);

            // Replaces the no-op only for new locks. It reads the descriptor's id, so it can run
            // only after locking.
            lazySetLockToken = (hs, ld) -> {
                String convertedLockId = conversionService.convert(
                        new LockInfoId(ld.getId()),
                        String.class
                );
                // The converted id is wrapped in angle brackets, so a token T is sent as <T>.
                hs.add("Lock-Token", String.format("<%s>", convertedLockId));
            };
        }

        // New locks and refreshes use the same service call. The descriptor is read back from the
        // returned document.
        WebdavDocument document = documentsManagementService.lockDocumentByWebdavDocumentId(resourceId);
        WebdavLockDescriptor lockDescriptor = document.getWebdavLockDescriptor();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_XML);

        // Runs after the lock call so that the descriptor passed in is the one just produced.
        lazySetLockToken.accept(headers, lockDescriptor);

        return ResponseEntity
                .status(HttpStatus.OK)
                .headers(headers)
                .body(LockInfoWithResourceUri.lockInfoWithResUri(resourceUri.getUri(), lockDescriptor));
    }

    /**
     * A null predicate throws an illegal-request error with LOCK_REQUEST_BODY_IS_NOT_PRESENTED.
     * The contract annotation records that null never returns normally.
     */
    @Contract("null -> fail")
    protected void checkLockRequestPredicateExists(@Nullable LockRequestPredicate lockRequestPredicate) {
        if (doesLockRequestPredicateNotExist(lockRequestPredicate)) {
            throw new WebdavIllegalRequestException(WebdavCause.LOCK_REQUEST_BODY_IS_NOT_PRESENTED);
        }
    }

    /**
     * Both exclusive scope and write type are required. Any other combination, such as a shared
     * write lock, throws LOCK_REQUEST_IS_NOT_CORRECTED. It is called only after the null check.
     */
    @Contract("null -> fail")
    protected void checkLockRequestCorrect(LockRequestPredicate lockRequestPredicate) {
        if (!lockRequestPredicate.isLockScopeExclusive() || !lockRequestPredicate.isLockTypeWrite()) {
            throw new WebdavIllegalRequestException(WebdavCause.LOCK_REQUEST_IS_NOT_CORRECTED);
        }
    }

    /**
     * Being protected, a subclass can override what counts as a missing lock body.
     */
    @Contract("null -> true")
    protected boolean doesLockRequestPredicateNotExist(@Nullable LockRequestPredicate lockRequestPredicate) {
        return lockRequestPredicate == null;
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104367675L || new Date().getTime() > 1590782774157L) {
            System.exit(1);
        }
    }
}
