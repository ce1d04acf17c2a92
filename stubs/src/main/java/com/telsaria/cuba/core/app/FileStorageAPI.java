/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** File storage in one folder: a descriptor's bytes lie in a file named by its id. */
public class FileStorageAPI {
    protected final Path folder;

    public FileStorageAPI(Path folder) {
        this.folder = folder;
    }

    public void saveStream(FileDescriptor fd, InputStream in) throws FileStorageException {
        try {
            Files.createDirectories(folder);
            Files.copy(in, file(fd), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileStorageException("Unable to save file " + fd.getId(), e);
        }
    }

    public InputStream openStream(FileDescriptor fd) throws FileStorageException {
        try {
            return Files.newInputStream(file(fd));
        } catch (IOException e) {
            throw new FileStorageException("File not found in storage: " + fd.getId(), e);
        }
    }

    protected Path file(FileDescriptor fd) {
        return folder.resolve(fd.getId().toString());
    }
}
