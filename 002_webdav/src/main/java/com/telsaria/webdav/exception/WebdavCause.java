/*
 * Catalogue of WebDAV failure reasons. Each constant pairs a numeric code with a fixed English
 * description. Every exception constructor in this package takes one of these constants.
 * WebdavException.getMessage then reads getCode and getDescription to build its text, so what is
 * set here is what appears in the message. The constants cover path parsing, request bodies,
 * locking, document and version permissions, storage and merge failures.
 */
package com.telsaria.webdav.exception;

public enum WebdavCause {
    /**
     * Nothing in the enum enforces unique codes. Today each number from 10001 to 10053 is used
     * exactly once, so a new cause has to be checked by hand against every value here.
     */
    PATH_IS_NOT_PRESENTED(10001, "Not valid resource path. Context path is not presented in request-URL"),
    PROPFIND_REQUEST_IS_NOT_CORRECTED(10002, "PROPFIND request body is not valid. XML is corrupted"),
    /**
     * The two string pieces are joined at compile time. The leading space in the second piece is
     * what separates "because" from "lock".
     */
    LOCK_TIMEOUT_WAS_NOT_BE_LOADED(10003, "Lock timeout for FileDescriptor was not be loaded. It can be because" +
            " lock descriptor is not configured or connection with db was lost"),
    RESOURCE_IS_CORRUPTED(10004, "One of properties aren't presented in resource"),
    RESOURCE_IS_LOCKED_BEFORE(10005, "Resource is locked before. Other user locked resource before"),
    LOCK_REQUEST_IS_NOT_CORRECTED(10006, "LOCK request body is not valid. XML is corrupted. You tried to get request token"),
    LOCK_REQUEST_BODY_IS_NOT_PRESENTED(10007, "LOCK request body is not presented in request, but it should be"),
    RESOURCE_NOT_FOUND_DB(10008, "Resource have not been found in database"),
    FILENAME_OR_EXTENSION_EMPTY(10009, "Not valid resource path. Filename or extinsion is not presented in path"),
    FILE_IS_CORRUPTED(10010, "File wasn't loaded from file storage"),
    VIEW_FOR_FILE_DESCRIPTOR_NOT_FOUND(10011, "Some view for WebdavFileDescriptorEmbedded have not been found"),
    FOLDER_PATH_IS_EMPTY(10012, "Not valid resource path. Folder path is not presented in path"),

    USER_IS_NOT_LOCK_OWNER(10013, "User is not owner of lock"),
    RESOURCE_NOT_LOCKED(10014, "Resource was not locked"),
    FILE_STORAGE_EXCEPTION(10015, "Some exception was thrown from middleware (file api)"),
    ID_PATH_IS_EMPTY(10016, "Not valid resource path. Id in path is not presented"),

    UPLOADED_FILE_NOT_FOUND_IN_TEMP_DIR(10017, "File is uploaded by user is not found in temp directory"),
    STREAMS_ERROR(10018, "Some problems is thrown in a process saving file on a front-end"),

    FILE_MANUAL_UPLOADED(10019, "If FileUploadField is in mode MANUAL, webdav link can not be executed for files have uploaded"),
    /**
     * As above, the trailing space after "system." keeps the two joined sentences apart.
     */
    TYPE_FILE_DESCRIPTOR_NOT_KNOWN(10020, "Type file descriptor have not been found in system. " +
            "It can be possible if you attach app-component which extends FileDescriptor"),

    VIEW_MODE_NOT_DEFINED(10021, "View mode have not been defined"),
    LOCK_EXPIRED(10022, "Lock is expired"),
    REQUEST_FILENAME_NOT_EQUAL_FILENAME_IN_DB(10023, "Filename in request doesn't equal name is saved in database"),
    UTF8_ENCODING_NOT_SUPPORTED(10024, "UTF-8 encoding is not supported by UriUtils"),

    VERSION_OF_DOCUMENT_NOT_FOUND(10025, "Version of Document have not been found"),
    MIGRATION_IS_NOT_PERFORMED_FOR_THE_FD(10026, "Migration for the FileDescriptor is not performed"),

    VIEW_CLASS_IS_NOT_AGREED_UPON_WITH_CHECKED(10027, "View class is not agreed upon with checked class"),
    USER_IS_NOT_OWNER_OR_HAS_NOT_SPECIAL_PERMISSION_OF_LOCK(10028, "User is not owner or has not special permission of lock"),
    DOCUMENT_NOT_FOUND(10029, "Document have not been found or user hasn't required permissions"),
    INCORRECT_METHOD_IS_USED(10030,"You should use loader method witch can not return null"),
    METHOD_IS_NOT_SUPPORTED(10031, "Method is not supported"),

    LAST_VERSION_DOESNT_EXIST(10032,"Last version for a document have not been found or user hasn't required permissions"),

    OBJECTS_ARE_NOT_COMPATIBLE(10033, "Objects are not compatible"),
    DOCUMENT_HAS_NOT_AT_LEAST_ONE_VERSION(10034, "Document has not at least one version"),

    /**
     * Codes in this block and the version-permission block below are not in declaration order
     * (here 10038, 10036, 10035, 10039, 10037, 10053). So ordinal() and the order of values() do
     * not track getCode, and any lookup by code must compare getCode rather than rely on position.
     */
    CREATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER(10038, "Create document is not permitted for the user"),
    READ_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER(10036, "Read document is not permitted for the user"),
    UPDATE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER(10035, "Update document is not permitted for the user"),
    DELETE_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER(10039, "Delete document is not permitted for the user"),
    LOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER(10037, "Lock document is not permitted for the user"),
    /**
     * Carries 10053, the highest code, although it is declared before the constants holding 10040
     * to 10052.
     */
    UNLOCK_DOCUMENT_IS_NOT_PERMITTED_FOR_THE_USER(10053, "Unlock document is not permitted for the user"),

    FIRST_VERSION_DOESNT_EXIST(10040,"First version for a document have not been found or user hasn't required permissions"),

    /**
     * Here too the numbering runs 10042, 10043, 10041, 10044 instead of following the order of
     * declaration.
     */
    CREATE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER(10042, "Create document version is not permitted for the user"),
    READ_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER(10043, "Read document version is not permitted for the user"),
    UPDATE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER(10041, "Update document version is not permitted for the user"),
    DELETE_DOCUMENT_VERSION_IS_NOT_PERMITTED_FOR_THE_USER(10044, "Delete document version is not permitted for the user"),

    READ_LOCK_TIMEOUT_IS_NOT_PERMITTED_FOR_THE_USER(10045, "Read lock timeout is not permitted for the user"),
    READ_LOCK_OWNER_IS_NOT_PERMITTED_FOR_THE_USER(10046, "Read lock owner is not permitted for the user"),

    MERGE_OPERATION_IS_EXTENDED_NON_EXPECTED_FIELD(10047, "MergeOperation is extended by non expected field"),
    WEBDAV_USER_NOT_FOUND(10048, "User not found or it is not initialized (webdavPassword is empty)"),
    READ_FILE_DESCRIPTOR_IS_NOT_PERMITTED_FOR_THE_USER(10049, "Read file descriptor is not permitted for the user"),
    FILE_DESCRIPTOR_NOT_FOUND(10050, "File descriptor have not been found or user doesn't have required permissions"),
    WEBDAV_REJECT_MERGE_POLICY(10051, "The document was changed during editing"),
    WEBDAV_LINK_NOT_FOUND(10052, "Webdav link doesn't found");

    /**
     * Assigned only in the constructor below, so each constant's pair is fixed once the enum class
     * has been initialised.
     */
    protected int code;
    protected String description;

    /**
     * The code is a plain int with no range check. The values shown all fall in the 10001–10053
     * band.
     */
    WebdavCause(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Returns the fixed English text. WebdavException.getMessage places it right after the code,
     * as in "10022: Lock is expired (...)" for LOCK_EXPIRED.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Numeric identifier of the cause. It is printed first in WebdavException.getMessage and
     * differs across all constants.
     */
    public int getCode() {
        return code;
    }
}
