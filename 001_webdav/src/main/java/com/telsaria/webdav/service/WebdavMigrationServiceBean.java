/*
 * Reports and runs migrations for entity properties that hold a FileDescriptor or a WebdavDocument
 * and carry WebdavSupport. getMigrationInfo and doMigration both go through selectMigration, which
 * picks the policies by running JPQL existence checks. Those checks are built from string
 * templates. The templates hold %1$s and %2$s placeholders that exists fills with the property's
 * domain and name, so values, filesWithoutDocument and documents can be nested into one another
 * before formatting. The bean keeps no state between calls, and every decision is made against the
 * data as it stands at call time.
 */
package com.telsaria.webdav.service;

import com.telsaria.chile.core.model.MetaClass;
import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.webdav.annotation.WebdavSupport;
import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationInfo;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.migration.CombinedMigrationPolicy;
import com.telsaria.webdav.migration.CreateNonVersioningWebdavDocumentMigrationPolicy;
import com.telsaria.webdav.migration.CreateVersioningWebdavDocumentMigrationPolicy;
import com.telsaria.webdav.migration.DisableVersioning;
import com.telsaria.webdav.migration.EnableVersioningMigrationPolicy;
import com.telsaria.webdav.migration.MigrationPolicy;
import com.telsaria.webdav.migration.RemoveWebdavDocumentMigrationPolicy;
import com.telsaria.webdav.migration.ReplaceFileDescriptorMigrationPolicy;
import com.telsaria.webdav.tools.WebdavTools;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.springframework.stereotype.Service;

/**
 * Brings the files of the entity properties marked with {@link WebdavSupport} in line with their
 * annotation: documents are created for files that have none, versioning is switched to the
 * annotated one, documents are removed where WebDAV is off, and properties pointing at a file of an
 * older version are moved to the last version's file.
 */
@Service(WebdavMigrationService.NAME)
public class WebdavMigrationServiceBean implements WebdavMigrationService {
    /**
     * This prefix is closed by a values subquery. It yields the documents that have a version
     * pointing at one of the property's files, and documents wraps it in parentheses.
     */
    protected static final String DOCUMENTS_OF_FILES = "select v.webdavDocument from webdav$WebdavDocumentVersion v where v.fileDescriptor in ";

    protected Metadata metadata;
    protected DataManager dataManager;
    protected WebdavTools wtools;

    public WebdavMigrationServiceBean(Metadata metadata, DataManager dataManager, WebdavTools wtools) {
        this.metadata = metadata;
        this.dataManager = dataManager;
        this.wtools = wtools;
    }

    /**
     * Walks every property of every class known to metadata, but only properties for which support
     * finds an annotation enter the list. The flag is true when selectMigration finds a policy,
     * which costs that method's queries for each such property.
     */
    @Override
    public List<MigrationInfo> getMigrationInfo() {
        List<MigrationInfo> result = new ArrayList<>();
        for (MetaClass metaClass : metadata.getClasses()) {
            for (MetaProperty property : metaClass.getProperties()) {
                if (support(property) != null)
                    result.add(new MigrationInfo(property, selectMigration(property)._2 != null));
            }
        }
        return result;
    }

    /**
     * The policy is null when nothing needs migrating, a single policy when one applies, and a
     * combined one when several do.
     */
    @Override
    public Tuple2<MigrationContext, MigrationPolicy> selectMigration(MetaProperty metaProperty) {
        // With no annotation, or a property of another type, the list stays empty and the policy
        // is null.
        WebdavSupport support = support(metaProperty);
        List<MigrationPolicy> policies = new ArrayList<>();
        // With WebDAV off only removal is considered. isRemovingOfFilesRequired also needs a file
        // property, so a disabled WebdavDocument property gets no policy.
        if (support != null && !support.enabled()) {
            if (isRemovingOfFilesRequired(metaProperty))
                policies.add(new RemoveWebdavDocumentMigrationPolicy());
        } else if (support != null) {
            // The create and replace checks work on files, so they are skipped for WebdavDocument
            // properties, while the versioning check applies to both kinds.
            boolean files = wtools.isAssignableFromFileDescriptor(metaProperty);
            if (files && exists(metaProperty, filesWithoutDocument(metaProperty)))
                policies.add(support.versioning() ? new CreateVersioningWebdavDocumentMigrationPolicy()
                        : new CreateNonVersioningWebdavDocumentMigrationPolicy());
            // Finds documents whose versioning is the opposite of the annotation. With versioning
            // on, the suffix reads " and w.versioning = false", and any match adds the enabling
            // policy.
            if (exists(metaProperty, documents(metaProperty) + " and w.versioning = " + !support.versioning()))
                policies.add(support.versioning() ? new EnableVersioningMigrationPolicy() : new DisableVersioning());
            // Matches versions that are not their document's last version but whose file is still
            // one of the property's values.
            if (files && exists(metaProperty, "select v from webdav$WebdavDocumentVersion v join v.webdavDocument d "
                    + "where d.lastVersion <> v and v.fileDescriptor in " + values(metaProperty)))
                policies.add(new ReplaceFileDescriptorMigrationPolicy());
        }
        // Policies are collected in the order create, versioning, replace, and the combined policy
        // receives them in that order.
        MigrationPolicy policy = policies.isEmpty() ? null
                : policies.size() == 1 ? policies.get(0)
                : new CombinedMigrationPolicy(policies.toArray(new MigrationPolicy[0]));
        return Tuple.of(new MigrationContext(metaProperty), policy);
    }

    @Override
    public MigrationResult doMigration(List<MetaProperty> metaProperty) {
        MigrationResult result = new MigrationResult();
        // The policy is chosen again for each property at this moment, so a property already in
        // line with its annotation is skipped and adds nothing to the result.
        for (MetaProperty property : metaProperty) {
            Tuple2<MigrationContext, MigrationPolicy> migration = selectMigration(property);
            if (migration._2 != null)
                result.add(migration._2.doMigration(migration._1));
        }
        return result;
    }

    /**
     * True when WebDAV is off for a file property that still has documents.
     */
    @Override
    public boolean isRemovingOfFilesRequired(MetaProperty metaProperty) {
        WebdavSupport support = support(metaProperty);
        return support != null && !support.enabled() && wtools.isAssignableFromFileDescriptor(metaProperty)
                && exists(metaProperty, documents(metaProperty));
    }

    @Nullable
    protected WebdavSupport support(MetaProperty metaProperty) {
        // The annotation is read only for FileDescriptor or WebdavDocument properties. For those
        // without it, getAnnotation returns null, which callers treat as unsupported.
        boolean supported = wtools.isAssignableFromFileDescriptor(metaProperty) || wtools.isAssignableFromWebdavDocument(metaProperty);
        return supported ? metaProperty.getAnnotatedElement().getAnnotation(WebdavSupport.class) : null;
    }

    protected boolean isMany(MetaProperty metaProperty) {
        // Decides between the join form and the single-value form in values.
        return metaProperty.getRange().getCardinality().isMany();
    }

    /** The property's values as a subquery; %1$s is the entity, %2$s the property. */
    protected String values(MetaProperty metaProperty) {
        // A to-many property named files gives "(select f from %1$s e join e.files f)" once the
        // name is filled in. A to-one property named file gives "(select e.file from %1$s e)".
        return isMany(metaProperty) ? "(select f from %1$s e join e.%2$s f)" : "(select e.%2$s from %1$s e)";
    }

    protected String filesWithoutDocument(MetaProperty metaProperty) {
        // Selects files referenced by the property that no document version points at; these are
        // the ones a create policy would give documents.
        return "select f from sys$FileDescriptor f where f in " + values(metaProperty)
                + " and f not in (select v.fileDescriptor from webdav$WebdavDocumentVersion v)";
    }

    /** The documents the property's values lead to, named w. */
    protected String documents(MetaProperty metaProperty) {
        // A file property reaches its documents through the versions that hold its files, while a
        // document property's values are the documents themselves.
        return wtools.isAssignableFromFileDescriptor(metaProperty)
                ? "select w from webdav$WebdavDocument w where w in (" + DOCUMENTS_OF_FILES + values(metaProperty) + ")"
                : "select w from webdav$WebdavDocument w where w in " + values(metaProperty);
    }

    protected boolean exists(MetaProperty metaProperty, String queryTemplate) {
        // The domain goes into %1$s and the name into %2$s. The same pair fills every occurrence,
        // so a nested template may use each placeholder more than once.
        String query = String.format(queryTemplate, metaProperty.getDomain(), metaProperty.getName());
        // A match is taken to exist when load returns non-null. Object is the result class because
        // the templates select different entity types.
        return dataManager.load(LoadContext.create(Object.class).setQuery(LoadContext.createQuery(query))) != null;
    }
}
