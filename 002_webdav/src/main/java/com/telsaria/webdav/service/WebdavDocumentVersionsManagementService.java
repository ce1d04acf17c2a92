/*
 * Declares the lookup and creation contract for WebdavDocumentVersion records. The key can be a
 * document, a version, a file descriptor, or a document plus a Long natural version id. Lookups
 * fall into first, last, concrete and all-versions families, and each key comes as a UUID or as an
 * entity, with no view, a view name, or a View object. Single-version lookups pair an @Nullable
 * method with an NN-suffixed counterpart that has no annotation, while list lookups and creators
 * carry no annotation. ReplaceFileDescriptorMigrationPolicy relies on
 * retrieveLastVersionByFileDescriptor with a view name and checks its result for null.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.View;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

public interface WebdavDocumentVersionsManagementService {
	/**
	 * The string reads WebdavVersions rather than the interface's WebdavDocumentVersions, so look
	 * the service up through this constant, not through a name built from the interface.
	 */
	String NAME = "webdav_WebdavVersionsManagementService";

	/**
	 * First-version family keyed by document id. The three overloads take nothing more, a view
	 * name, or a View object, and each is followed by its NN twin.
	 */
	@Nullable
	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentId(UUID webdavDocumentId);

	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentIdNN(UUID webdavDocumentId);

	@Nullable
	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentId(UUID webdavDocumentId, String viewName);

	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentIdNN(UUID webdavDocumentId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentId(UUID webdavDocumentId, View view);

	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentIdNN(UUID webdavDocumentId, View view);

	/**
	 * The same first-version lookup keyed by the WebdavDocument entity instead of its UUID, in the
	 * same six overloads.
	 */
	@Nullable
	WebdavDocumentVersion retrieveFirstVersionByWebdavDocument(WebdavDocument webdavDocument);

	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentNN(WebdavDocument webdavDocument);

	@Nullable
	WebdavDocumentVersion retrieveFirstVersionByWebdavDocument(WebdavDocument webdavDocument, String viewName);

	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentNN(WebdavDocument webdavDocument, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveFirstVersionByWebdavDocument(WebdavDocument webdavDocument, View view);

	WebdavDocumentVersion retrieveFirstVersionByWebdavDocumentNN(WebdavDocument webdavDocument, View view);

	/**
	 * Last-version family keyed by document id, in the same six overloads: the id alone, with a
	 * view name, or with a View, each with and without the NN suffix.
	 */
	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentIdNN(UUID webdavDocumentId);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId, String viewName);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentIdNN(UUID webdavDocumentId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentId(UUID webdavDocumentId, View view);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentIdNN(UUID webdavDocumentId, View view);

	/**
	 * The same last-version lookup keyed by the document entity.
	 */
	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentNN(WebdavDocument webdavDocument);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument, String viewName);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentNN(WebdavDocument webdavDocument, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocument(WebdavDocument webdavDocument, View view);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentNN(WebdavDocument webdavDocument, View view);

	/**
	 * Keyed by a version id rather than a document, yet still returning one WebdavDocumentVersion
	 * like the other last-version lookups.
	 */
	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, View view);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, View view);

	/**
	 * Entity form of the version-keyed last-version lookup.
	 */
	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, String viewName);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, View view);

	WebdavDocumentVersion retrieveLastVersionByWebdavDocumentVersionNN(WebdavDocumentVersion webdavDocumentVersion, View view);

	/**
	 * Keyed by a FileDescriptor id, for callers that hold a file rather than a version or a
	 * document.
	 */
	@Nullable
	WebdavDocumentVersion retrieveLastVersionByFileDescriptorId(UUID fileDescriptorId);

	WebdavDocumentVersion retrieveLastVersionByFileDescriptorIdNN(UUID fileDescriptorId);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByFileDescriptorId(UUID fileDescriptorId, String viewName);

	WebdavDocumentVersion retrieveLastVersionByFileDescriptorIdNN(UUID fileDescriptorId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByFileDescriptorId(UUID fileDescriptorId, View view);

	WebdavDocumentVersion retrieveLastVersionByFileDescriptorIdNN(UUID fileDescriptorId, View view);

	/**
	 * ReplaceFileDescriptorMigrationPolicy calls the (FileDescriptor, String) overload below with
	 * its own view name. It skips the entity or keeps the collection element when that call
	 * returns null or a version without a file descriptor.
	 */
	@Nullable
	WebdavDocumentVersion retrieveLastVersionByFileDescriptor(FileDescriptor fileDescriptor);

	WebdavDocumentVersion retrieveLastVersionByFileDescriptorNN(FileDescriptor fileDescriptor);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByFileDescriptor(FileDescriptor fileDescriptor, String viewName);

	WebdavDocumentVersion retrieveLastVersionByFileDescriptorNN(FileDescriptor fileDescriptor, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveLastVersionByFileDescriptor(FileDescriptor fileDescriptor, View view);

	WebdavDocumentVersion retrieveLastVersionByFileDescriptorNN(FileDescriptor fileDescriptor, View view);

	/**
	 * Concrete-version family keyed by version id, in the same six overloads.
	 */
	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionId(UUID webdavDocumentVersionId, View view);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentVersionIdNN(UUID webdavDocumentVersionId, View view);

	/**
	 * Concrete lookup by a pair of keys: the document id and a Long naturalVersionId. Both are
	 * needed in each of the same six overloads.
	 */
	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(UUID webdavDocumentId, Long naturalVersionId);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId, String viewName);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(UUID webdavDocumentId, Long naturalVersionId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalId(UUID webdavDocumentId, Long naturalVersionId, View view);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentIdAndNaturalIdNN(UUID webdavDocumentId, Long naturalVersionId, View view);

	/**
	 * The same pair-keyed lookup with the document given as an entity.
	 */
	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalIdNN(WebdavDocument webdavDocument, Long naturalVersionId);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId, String viewName);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalIdNN(WebdavDocument webdavDocument, Long naturalVersionId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalId(WebdavDocument webdavDocument, Long naturalVersionId, View view);

	WebdavDocumentVersion retrieveConcreteVersionByWebdavDocumentAndNaturalIdNN(WebdavDocument webdavDocument, Long naturalVersionId, View view);

	/**
	 * Concrete lookup keyed by a FileDescriptor id.
	 */
	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorId(UUID fileDescriptorId);

	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorIdNN(UUID fileDescriptorId);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorId(UUID fileDescriptorId, String viewName);

	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorIdNN(UUID fileDescriptorId, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorId(UUID fileDescriptorId, View view);

	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorIdNN(UUID fileDescriptorId, View view);

	/**
	 * Concrete lookup keyed by the FileDescriptor entity.
	 */
	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptor(FileDescriptor fileDescriptor);

	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorNN(FileDescriptor fileDescriptor);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptor(FileDescriptor fileDescriptor, String viewName);

	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorNN(FileDescriptor fileDescriptor, String viewName);

	@Nullable
	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptor(FileDescriptor fileDescriptor, View view);

	WebdavDocumentVersion retrieveConcreteVersionByFileDescriptorNN(FileDescriptor fileDescriptor, View view);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentId(UUID webdavDocumentId);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentId(UUID webdavDocumentId, String viewName);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentId(UUID webdavDocumentId, View view);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocument(WebdavDocument webdavDocument);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocument(WebdavDocument webdavDocument, String viewName);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocument(WebdavDocument webdavDocument, View view);

	/**
	 * List lookup keyed by a version id.
	 */
	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersionId(UUID webdavDocumentVersionId);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersionId(UUID webdavDocumentVersionId, String viewName);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersionId(UUID webdavDocumentVersionId, View view);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, String viewName);

	List<WebdavDocumentVersion> retrieveAllVersionsByWebdavDocumentVersion(WebdavDocumentVersion webdavDocumentVersion, View view);

	/**
	 * List lookup keyed by a FileDescriptor id, with the entity form below.
	 */
	List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptorId(UUID fileDescriptorId);

	List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptorId(UUID fileDescriptorId, String viewName);

	List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptorId(UUID fileDescriptorId, View view);

	List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptor(FileDescriptor fileDescriptor);

	List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptor(FileDescriptor fileDescriptor, String viewName);

	List<WebdavDocumentVersion> retrieveAllVersionsByFileDescriptor(FileDescriptor fileDescriptor, View view);

	/**
	 * Creation from a file descriptor, given by id or by entity. It returns a
	 * WebdavDocumentVersion and takes no view.
	 */
	WebdavDocumentVersion createVersionByFileDescriptorId(UUID fileDescriptorId);

	WebdavDocumentVersion createVersionByFileDescriptor(FileDescriptor fileDescriptor);

	/**
	 * Creation based on an existing version, given by id or by entity.
	 */
	WebdavDocumentVersion createVersionBasedOnVersionId(UUID originalWebdavDocumentVersionId);

	WebdavDocumentVersion createVersionBasedOnVersion(WebdavDocumentVersion originalWebdavDocumentVersion);

	/**
	 * Creation based on a version addressed by its document, as id or entity, plus that version's
	 * Long natural version id.
	 */
	WebdavDocumentVersion createVersionBasedOnDocumentIdAndNaturalVersionId(UUID webdavDocumentId, Long originalNaturalVersionId);

	WebdavDocumentVersion createVersionBasedOnDocumentAndNaturalVersionId(WebdavDocument webdavDocument, Long originalNaturalVersionId);

	/**
	 * Unlike the other families, this one takes a version id and a Long natural version id
	 * together. It has no entity-keyed form and returns a list in the three view variants.
	 */
	List<WebdavDocumentVersion> retrieveVersionsFollowingByWebdavDocumentVersion(UUID webdavDocumentVersionId, Long naturalVersionId);
	List<WebdavDocumentVersion> retrieveVersionsFollowingByWebdavDocumentVersion(UUID webdavDocumentVersionId, Long naturalVersionId, String viewName);
	List<WebdavDocumentVersion> retrieveVersionsFollowingByWebdavDocumentVersion(UUID webdavDocumentVersionId, Long naturalVersionId, View view);
}
