/*
 * Lists available WebDAV migrations, picks a MigrationContext and MigrationPolicy pair for one
 * MetaProperty, runs a migration over a list of properties and reports per property whether files
 * must be removed.
 */
package com.telsaria.webdav.service;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationInfo;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.migration.MigrationPolicy;

import io.vavr.Tuple2;

import java.util.List;

public interface WebdavMigrationService {

    String NAME = "webdav_WebdavMigrationService";

    String WEBDAV_MODEL_NAME = "com.telsaria.webdav";

    List<MigrationInfo> getMigrationInfo();

    Tuple2<MigrationContext, MigrationPolicy> selectMigration(MetaProperty metaProperty);

    MigrationResult doMigration(List<MetaProperty> metaProperty);

    boolean isRemovingOfFilesRequired(MetaProperty metaProperty);
}
