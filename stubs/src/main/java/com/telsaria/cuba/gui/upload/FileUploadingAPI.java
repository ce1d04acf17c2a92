/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.gui.upload;

import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javax.annotation.Nullable;

/** Uploads go to a temporary folder first, then into the file storage. */
public class FileUploadingAPI {
    protected final Path tempFolder;
    protected final FileStorageAPI fileStorage;

    public FileUploadingAPI(Path tempFolder, FileStorageAPI fileStorage) {
        this.tempFolder = tempFolder;
        this.fileStorage = fileStorage;
    }

    public UUID saveFile(InputStream stream, @Nullable UploadProgressListener listener) throws FileStorageException {
        UUID id = UUID.randomUUID();
        try {
            Files.createDirectories(tempFolder);
            Files.copy(stream, tempFolder.resolve(id.toString()));
        } catch (IOException e) {
            throw new FileStorageException("Unable to save temporary file", e);
        }
        return id;
    }

    @Nullable
    public File getFile(UUID fileId) {
        File file = tempFolder.resolve(fileId.toString()).toFile();
        return file.exists() ? file : null;
    }

    public void putFileIntoStorage(UUID fileId, FileDescriptor fd) throws FileStorageException {
        Path file = tempFolder.resolve(fileId.toString());
        try (InputStream in = Files.newInputStream(file)) {
            fileStorage.saveStream(fd, in);
        } catch (IOException e) {
            throw new FileStorageException("Temporary file not found: " + fileId, e);
        }
        file.toFile().delete();
    }

    public interface UploadProgressListener {
        void progressChanged(UUID fileId, int receivedBytes);
    }
}
