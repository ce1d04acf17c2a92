/*
 * Switches the versioning flag of WebDAV documents tied to a migrated property. updateVersioning
 * picks a query by whether the property holds file descriptors or documents, and by whether it is
 * a collection. It loads only documents whose flag differs from the target, then locks and updates
 * each one, recording each as SUCCESS in subResult.
 */
package com.telsaria.webdav.migration;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.entity.WebdavDocument;

import java.util.List;

import static com.telsaria.webdav.dto.MigrationResultEnum.SUCCESS;

public abstract class AbstractVersioningMigrationPolicy extends AbstractMigrationPolicy {
    protected MigrationResult updateVersioning(MigrationContext context, boolean newVersioning) {
        MetaProperty metaProperty = context.getMetaProperty();
        String selectQuery;
        // File-descriptor properties reach documents through their versions, which is why the
        // query uses distinct. Document properties are matched directly. Any other property type
        // ends in IllegalStateException.
        if (wtools.isAssignableFromFileDescriptor(metaProperty)) {
            if (metaProperty.getRange().getCardinality().isMany()) { //if one-to-many
                // The flag is written as !newVersioning, so documents already in the target state
                // are left out. For newVersioning true, the clause reads "versioning = false".
                selectQuery = String.format("select distinct v.webdavDocument from webdav$WebdavDocumentVersion v " +
                        "where v.webdavDocument.versioning = %s " +
                        "and v.fileDescriptor in (select f from %s e join e.%s f)", !newVersioning, metaProperty.getDomain(), metaProperty.getName());
            } else {
                selectQuery = String.format("select distinct v.webdavDocument from webdav$WebdavDocumentVersion v " +
                        "where v.webdavDocument.versioning = %s " +
                        "and v.fileDescriptor in (select e.%s from %s e)", !newVersioning, metaProperty.getName(), metaProperty.getDomain());
            }
        } else if (wtools.isAssignableFromWebdavDocument(metaProperty)) {
            if (metaProperty.getRange().getCardinality().isMany()) { //if one-to-many
                selectQuery = String.format("select w from webdav$WebdavDocument w " +
                        "where w.versioning = %s " +
                        "and w in (select f from %s e join e.%s f)", !newVersioning, metaProperty.getDomain(), metaProperty.getName());
            } else {
                selectQuery = String.format("select w from webdav$WebdavDocument w " +
                        "where w.versioning = %s " +
                        "and w in (select e.%s from %s e)", !newVersioning, metaProperty.getName(), metaProperty.getDomain());
            }
        } else {
            throw new IllegalStateException();
        }
        LoadContext<WebdavDocument> lc = LoadContext.create(WebdavDocument.class);
        lc.setQueryString(selectQuery);
        List<WebdavDocument> toUpdateList = dataManager.secure().loadList(lc);
        // Locking comes first, and the update uses the locked instance it returns. Unlike the
        // create and remove policies, this loop catches no exception, so a failure leaves both the
        // loop and the method.
        toUpdateList.forEach (e -> {
            WebdavDocument locked = webdavDocumentsService.lockDocumentByWebdavDocument(e);
            WebdavDocument document = webdavDocumentsService.updateDocumentVersioning(locked, newVersioning);
            subResult.put(SUCCESS, document);
            logger.info(getLocalisedMessages(SUCCESS, document));
        });

        if (!subResult.isEmpty())
            result.add(subResult);
        return result;
    }
}
