/*
 * Removes WebDAV documents whose versions reference file descriptors held by the migrated
 * property. doMigration loads those documents, then locks and removes each one, recording SUCCESS
 * or FAIL per document in subResult.
 */
package com.telsaria.webdav.migration;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.exception.WebdavException;

import java.util.List;

import static com.telsaria.webdav.dto.MigrationPolicyType.REMOVE;
import static com.telsaria.webdav.dto.MigrationResultEnum.FAIL;
import static com.telsaria.webdav.dto.MigrationResultEnum.SUCCESS;

public class RemoveWebdavDocumentMigrationPolicy extends AbstractMigrationPolicy {

    @Override
    public MigrationResult doMigration(MigrationContext context) {
        MetaProperty metaProperty = context.getMetaProperty();
        // Only file-descriptor properties are handled. For any other property, result is returned
        // without running a query.
        if (!wtools.isAssignableFromFileDescriptor(metaProperty))
            return result;
        String selectQuery;
        if (metaProperty.getRange().getCardinality().isMany()) { //if one-to-many
            // Documents are reached through their versions, and distinct stops a document with
            // several matching versions from appearing twice.
            selectQuery = String.format("select distinct v.webdavDocument from webdav$WebdavDocumentVersion v " +
                    "where v.fileDescriptor in (select f from %s e join e.%s f)", metaProperty.getDomain(), metaProperty.getName());
        } else {
            selectQuery = String.format("select distinct v.webdavDocument from webdav$WebdavDocumentVersion v " +
                    "where v.fileDescriptor in (select e.%s from %s e)", metaProperty.getName(), metaProperty.getDomain());
        }

        LoadContext<WebdavDocument> lc = LoadContext.create(WebdavDocument.class);
        lc.setQueryString(selectQuery);
        List<WebdavDocument> toRemoveList = dataManager.loadList(lc);
        toRemoveList.forEach (e -> {
            // A lock failure marks the document FAIL and logs the cause. The return then skips
            // removal for that document only, and the loop continues.
            try {
                webdavDocumentsService.lockDocumentByWebdavDocument(e);
            } catch (Exception ex) {
                subResult.put(FAIL, e);
                String msg = ex instanceof WebdavException ? ((WebdavException) ex).getWebdavCause().getDescription() : ex.getMessage();
                logger.warn(msg, ex);
                logger.warn(getLocalisedMessages(FAIL, e));
                return;
            }
            // Removal runs only after a successful lock. Exceptions from removal are not caught,
            // so they end both the loop and the method.
            webdavDocumentsService.removeDocumentByWebdavDocument(e);
            subResult.put(SUCCESS, e);
            logger.info(getLocalisedMessages(SUCCESS, e));
        });

        // An empty subResult is not added, so a run with no matches returns result without an
        // entry for this policy.
        if (!subResult.isEmpty())
            result.add(subResult);
        return result;
    }

    @Override
    public MigrationPolicyType getType() {
        return REMOVE;
    }
}
