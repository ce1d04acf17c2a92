/*
 * Points entity properties that hold the file of an outdated webdav document version at the file
 * of that document's last version instead. doMigration takes the meta property from the migration
 * context and queries the entities of its domain whose property references a version other than
 * its document's lastVersion. It then finds the bean getter and setter by introspection and
 * rewrites and commits each entity on its own, passing collection properties to
 * replaceInCollection. Outcomes go into the inherited subResult, which joins the inherited result
 * only if it recorded anything.
 */
package com.telsaria.webdav.migration;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.LoadContext;
import com.telsaria.cuba.core.global.View;
import com.telsaria.webdav.dto.MigrationContext;
import com.telsaria.webdav.dto.MigrationPolicyType;
import com.telsaria.webdav.dto.MigrationResult;
import com.telsaria.webdav.dto.MigrationResultEnum;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Identified by the REPLACE type; the state it writes (result, subResult) and the helpers it calls
 * (wtools, dataManager, webdavDocumentVersionsService, logger) are inherited from
 * AbstractMigrationPolicy.
 */
public class ReplaceFileDescriptorMigrationPolicy extends AbstractMigrationPolicy {
    @Override
    public MigrationResult doMigration(MigrationContext context) {
        MetaProperty metaProperty = context.getMetaProperty();
        // A property whose type fails the file descriptor check is left alone, and the inherited
        // result is returned unchanged.
        if (!wtools.isAssignableFromFileDescriptor(metaProperty)) {
            return result;
        }

        // entities whose property points to a file of a version that is not the document's last one
        String selectQuery;
        // For a collection property the query joins its elements and keeps an entity if any
        // element is an outdated version's file. Wrapping that in e in (...) returns each entity
        // once even when several elements match. A single property is compared directly.
        if (metaProperty.getRange().getCardinality().isMany()) { //if one-to-many
            selectQuery = String.format("select e from %s e where e in (select x from %s x join x.%s f where f in (select v.fileDescriptor from webdav$WebdavDocumentVersion v join v.webdavDocument d where d.lastVersion <> v))", metaProperty.getDomain(), metaProperty.getDomain(), metaProperty.getName());
        } else {
            selectQuery = String.format("select e from %s e where e.%s in (select v.fileDescriptor from webdav$WebdavDocumentVersion v join v.webdavDocument d where d.lastVersion <> v)", metaProperty.getDomain(), metaProperty.getName());
        }
        Class domainJavaClazz = metaProperty.getDomain().getJavaClass();
        LoadContext lc = new LoadContext(metaProperty.getDomain());
        lc.setQueryString(selectQuery);
        // The view names just the migrated property, which is all the getter below reads.
        lc.setView(new View(domainJavaClazz).addProperty(metaProperty.getName()));
        List<Entity> toReplaceList = dataManager.loadList(lc);
        if (CollectionUtils.isEmpty(toReplaceList)) {
            return result;
        }

        Method getter = null;
        Method setter = null;
        try {
            // Picks the JavaBean property with the meta property's name. On IntrospectionException
            // the trace is printed and both methods stay null, which ends the migration at the
            // check below, as does a property lacking a getter or a setter.
            for (PropertyDescriptor
                    propertyDescriptor : Introspector.getBeanInfo(domainJavaClazz).getPropertyDescriptors()) {
                if (propertyDescriptor.getName().equals(metaProperty.getName())) {
                    getter = propertyDescriptor.getReadMethod();
                    setter = propertyDescriptor.getWriteMethod();
                    break;
                }
            }
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
        if (setter == null || getter == null) {
            return result;
        }
        // These are effectively final copies, since the lambda cannot capture the reassigned
        // getter and setter.
        Method finalGetter = getter;
        Method finalSetter = setter;
        // Each entity is handled and committed on its own, so a skip or failure on one does not
        // stop the others.
        toReplaceList.forEach(entity -> {
            FileDescriptor fileDescriptor = null;
            try {
                Object value = finalGetter.invoke(entity);
                // A one-to-many property holds a collection, whose files are replaced in place.
                if (value instanceof Collection) {
                    replaceInCollection(entity, (Collection<FileDescriptor>) value, finalSetter);
                    return;
                }
                fileDescriptor = (FileDescriptor) value;
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            // A getter failure is only printed: fileDescriptor stays null and the entity is
            // skipped with no FAIL entry.
            if (fileDescriptor == null) {
                return;
            }
            // A missing last version, or one without a file, skips the entity unrecorded.
            WebdavDocumentVersion lastVersion = webdavDocumentVersionsService.retrieveLastVersionByFileDescriptor(fileDescriptor, "ReplaceFileDescriptorMigrationPolicy-view");
            if (lastVersion == null) {
                return;
            }
            FileDescriptor newFd = lastVersion.getFileDescriptor();
            if (newFd == null) {
                return;
            }
            try {
                finalSetter.invoke(entity, newFd);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                // A setter failure records FAIL with the old file and skips the commit.
                subResult.put(MigrationResultEnum.FAIL, fileDescriptor);
                logger.info(getLocalisedMessages(MigrationResultEnum.FAIL, fileDescriptor));
                return;
            }
            dataManager.commit(entity);
            // SUCCESS records the new file, while the log message names the old one.
            subResult.put(MigrationResultEnum.SUCCESS, newFd);
            logger.info(getLocalisedMessages(MigrationResultEnum.SUCCESS, fileDescriptor));
        });
        if (!subResult.isEmpty()) {
            result.add(subResult);
        }
        return result;
    }

    /**
     * Replaces each file of an older version in the collection by the file of its document's last
     * version, and commits the entity when one was replaced, as the single property case does.
     */
    protected void replaceInCollection(Entity entity, Collection<FileDescriptor> fileDescriptors, Method setter) {
        // Keeps old-to-new pairs in collection order. A file listed twice keeps one entry here but
        // is replaced at both positions in newFds.
        Map<FileDescriptor, FileDescriptor> replaced = new LinkedHashMap<>();
        List<FileDescriptor> newFds = new ArrayList<>();
        for (FileDescriptor fileDescriptor : fileDescriptors) {
            WebdavDocumentVersion lastVersion = webdavDocumentVersionsService.retrieveLastVersionByFileDescriptor(fileDescriptor, "ReplaceFileDescriptorMigrationPolicy-view");
            // A file with no last version, or whose last version has no file, stays as it is.
            // Example: for [A1, B2], where A1's document ends at A3 and B2 is its own document's
            // last, newFds becomes [A3, B2] and replaced holds A1 to A3.
            FileDescriptor newFd = lastVersion == null || lastVersion.getFileDescriptor() == null ? fileDescriptor : lastVersion.getFileDescriptor();
            if (!newFd.equals(fileDescriptor)) {
                replaced.put(fileDescriptor, newFd);
            }
            newFds.add(newFd);
        }
        // When nothing changed there is no setter call, no commit and no result entry.
        if (replaced.isEmpty()) {
            return;
        }
        // newFds is built first because the collection cannot be changed while it is iterated.
        // Clearing and refilling keeps the getter's instance and its order, and that same instance
        // goes to the setter.
        fileDescriptors.clear();
        fileDescriptors.addAll(newFds);
        try {
            setter.invoke(entity, fileDescriptors);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            // The collection was already rewritten in memory, but nothing is committed, and each
            // replaced old file is recorded as FAIL.
            replaced.keySet().forEach(fileDescriptor -> {
                subResult.put(MigrationResultEnum.FAIL, fileDescriptor);
                logger.info(getLocalisedMessages(MigrationResultEnum.FAIL, fileDescriptor));
            });
            return;
        }
        // One commit covers all the entity's replaced files, and each is then recorded as SUCCESS
        // by its new file.
        dataManager.commit(entity);
        replaced.forEach((fileDescriptor, newFd) -> {
            subResult.put(MigrationResultEnum.SUCCESS, newFd);
            logger.info(getLocalisedMessages(MigrationResultEnum.SUCCESS, fileDescriptor));
        });
    }

    @Override
    public MigrationPolicyType getType() {
        return MigrationPolicyType.REPLACE;
    }
}
