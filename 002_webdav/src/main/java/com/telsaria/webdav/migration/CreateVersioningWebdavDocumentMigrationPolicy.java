/*
 * Follows the same flow as its non-versioning sibling, but the documents service turns each
 * unreferenced file descriptor into a versioning WebDAV document. Per-descriptor failures are
 * recorded as FAIL.
 */
package com.telsaria.webdav.migration;

import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;

import static com.telsaria.webdav.dto.MigrationPolicyType.CREATE_VERSIONING;

public class CreateVersioningWebdavDocumentMigrationPolicy extends AbstractCreateMigrationPolicy {

    @Override
    public MigrationResult doMigration(MigrationContext context) {
        return doCreation(context, webdavDocumentsService::createVersioningDocumentByFileDescriptor);
    }

    @Override
    public MigrationPolicyType getType() {
        return CREATE_VERSIONING;
    }
}
