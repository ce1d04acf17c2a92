/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.gui.export;

import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.FileStorageException;

import java.io.InputStream;

/** Opens a stored file's content from the file storage bean. */
public class FileDataProvider {
    protected final FileDescriptor fileDescriptor;

    public FileDataProvider(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    public InputStream provide() {
        try {
            return AppBeans.get(FileStorageAPI.class).openStream(fileDescriptor);
        } catch (FileStorageException e) {
            throw new IllegalStateException(e);
        }
    }
}
