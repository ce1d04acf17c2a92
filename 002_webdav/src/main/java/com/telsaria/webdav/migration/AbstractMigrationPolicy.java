/*
 * Base for migration policies: it gets platform services from AppBeans, creates the result
 * holders, and supplies the query templates and log messages that subclasses share. result
 * collects per-policy results. subResult collects per-entity outcomes tagged with the concrete
 * policy's type. Subclasses add subResult to result after processing, and both holders are created
 * once per instance in the constructor.
 */
package com.telsaria.webdav.migration;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.webdav.dto.MigrationPolicyResult;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.dto.MigrationResultEnum;
import com.telsaria.webdav.service.WebdavDocumentVersionsManagementService;
import com.telsaria.webdav.service.WebdavDocumentsManagementService;
import com.telsaria.webdav.service.WebdavMigrationService;
import com.telsaria.webdav.tools.WebdavTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMigrationPolicy implements MigrationPolicy {
    protected DataManager dataManager;
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected Messages messages;
    protected WebdavMigrationService webdavMigrationService;
    protected WebdavDocumentsManagementService webdavDocumentsService;
    protected WebdavTools wtools;
    protected WebdavDocumentVersionsManagementService webdavDocumentVersionsService;
    protected MigrationResult result;
    protected MigrationPolicyResult subResult;

    /**
     * Both templates select file descriptors that no WebdavDocumentVersion points to yet. The
     * collection form joins over a to-many property, and the simple form reads a single reference.
     */
    protected final static String COLLECTION_SELECT_QUERY_TEMPLATE = "select f from %s e join e.%s f " +
            "where f not in (select v.fileDescriptor from webdav$WebdavDocumentVersion v )";
    protected final static String SIMPLE_SELECT_QUERY_TEMPLATE = "select e.%s from %s e " +
            "where e.%s not in (select v.fileDescriptor from webdav$WebdavDocumentVersion v )";

    public AbstractMigrationPolicy() {
        dataManager = AppBeans.get(DataManager.class);
        messages = AppBeans.get(Messages.class);
        webdavMigrationService = AppBeans.get(WebdavMigrationService.class);
        webdavDocumentsService = AppBeans.get(WebdavDocumentsManagementService.class);
        webdavDocumentVersionsService = AppBeans.get(WebdavDocumentVersionsManagementService.class);
        wtools = AppBeans.get(WebdavTools.class);
        result = new MigrationResult();
        // getType() here resolves to the subclass's override, so each subclass gets its own type
        // tag on subResult.
        subResult = new MigrationPolicyResult(getType());
    }


    protected String getLocalisedMessages (MigrationResultEnum resultEnum, Entity entity) {
        // Builds the message in two steps. First a line format is chosen by policy type and
        // outcome. Then it is filled with a space and an entity description made of the entity's
        // simple class name and id.
        String lineFormat = messages.formatMainMessage("localisedMigrationMessages", getType(), resultEnum);
        return messages.formatMainMessage(lineFormat, " ",
                messages.formatMainMessage("entityInfo", entity.getClass().getSimpleName(), entity.getId()));
    }
}
