/*
 * Creates non-versioning WebDAV documents for the property's file descriptors that have no
 * document version yet. Query, loop and result bookkeeping are left to doCreation, which gets the
 * documents service's non-versioning factory.
 */
package com.telsaria.webdav.migration;

import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;

import static com.telsaria.webdav.dto.MigrationPolicyType.CREATE_NON_VERSIONING;

public class CreateNonVersioningWebdavDocumentMigrationPolicy extends AbstractCreateMigrationPolicy {

    @Override
    public MigrationResult doMigration(MigrationContext context) {
        return doCreation(context, webdavDocumentsService::createNonVersioningDocumentByFileDescriptor);
    }

    @Override
    public MigrationPolicyType getType() {
        return CREATE_NON_VERSIONING;
    }
}
