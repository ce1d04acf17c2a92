/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

/** A file could not be written to or read from the file storage. */
public class FileStorageException extends Exception {
    public FileStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
