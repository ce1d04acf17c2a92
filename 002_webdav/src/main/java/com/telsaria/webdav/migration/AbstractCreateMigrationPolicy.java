/*
 * Creates WebDAV documents for file descriptors reachable through a migrated property that no
 * document version references yet. doCreation builds the query from the property and loads the
 * descriptors. It then hands each descriptor to a creation function supplied by the subclass and
 * records successes and failures in the shared subResult.
 */
package com.telsaria.webdav.migration;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.exception.WebdavException;

import java.util.List;
import java.util.function.Function;

import static com.telsaria.webdav.dto.MigrationResultEnum.FAIL;
import static com.telsaria.webdav.dto.MigrationResultEnum.SUCCESS;

public abstract class AbstractCreateMigrationPolicy extends AbstractMigrationPolicy {
    protected MigrationResult doCreation(MigrationContext context, Function<FileDescriptor, WebdavDocument> creationFunction) {
        //collect all not included yet versions
        MetaProperty metaProperty = context.getMetaProperty();
        String selectQuery;
        // Collection properties need a join over the property, while single-valued ones select the
        // property directly. For property name p on domain D, the simple form reads "select e.p
        // from D e where e.p not in (...)".
        if (metaProperty.getRange().getCardinality().isMany()) { //if one-to-many
            selectQuery = String.format(COLLECTION_SELECT_QUERY_TEMPLATE, metaProperty.getDomain(), metaProperty.getName());
        } else {
            selectQuery = String.format(SIMPLE_SELECT_QUERY_TEMPLATE, metaProperty.getName(), metaProperty.getDomain(), metaProperty.getName());
        }
        LoadContext<FileDescriptor> lc = LoadContext.create(FileDescriptor.class);
        lc.setQueryString(selectQuery);
        List<FileDescriptor> toCreateList = dataManager.loadList(lc);
        toCreateList.forEach (e -> {
            try {
                WebdavDocument document = creationFunction.apply(e);
                subResult.put(SUCCESS, document);
                logger.info(getLocalisedMessages(SUCCESS, document));
            } catch (Exception ex) {
                subResult.put(FAIL, e);
                String msg = ex instanceof WebdavException ? ((WebdavException) ex).getWebdavCause().getDescription() : ex.getMessage();
                logger.warn(msg, ex);
                logger.warn(getLocalisedMessages(FAIL, e));
            }
        });

        // Keeps an empty subResult out of result when nothing was processed.
        if (!subResult.isEmpty())
            result.add(subResult);
        return result;
    }
}
