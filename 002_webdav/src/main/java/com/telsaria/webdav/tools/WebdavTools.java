package com.telsaria.webdav.tools;

import com.telsaria.chile.core.model.MetaProperty;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavLockDescriptor;
import com.telsaria.webdav.exception.WebdavCause;
import com.telsaria.webdav.exception.WebdavInternalServerErrorException;

import io.vavr.CheckedFunction1;

import java.io.InputStream;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HexFormat;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.stereotype.Component;

/**
 * Helpers shared by the middleware and the WebDAV layer: DAV elements, dates, SHA-1 sums, versioned
 * file names and entity reloads.
 */
@Component("webdav_WebdavTools")
public class WebdavTools {
    public static final Namespace DAV = Namespace.get("D", "DAV:");

    /** An element of the DAV: namespace, written with the D prefix. */
    public Element createElement(String name) {
        return DocumentHelper.createElement(QName.get(name, DAV));
    }

    public <T> T getOrDefault(Supplier<T> value, Supplier<T> defaultValue) {
        T result = value.get();
        return result != null ? result : defaultValue.get();
    }

    /** RFC 1123 form, e.g. "Tue, 3 Jun 2008 11:05:30 GMT". */
    public String printDateAsRfc(Date date) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(date.toInstant().atOffset(ZoneOffset.UTC));
    }

    public <T> String calculateSha1Hex(T source, CheckedFunction1<T, InputStream> opener) {
        try (InputStream in = opener.apply(source)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                digest.update(buffer, 0, n);
            return HexFormat.of().formatHex(digest.digest());
        } catch (Throwable t) {
            throw new WebdavInternalServerErrorException(WebdavCause.FILE_IS_CORRUPTED, t);
        }
    }

    /** The name a concrete version is served under: "v" + natural version id + "_" + file name. */
    public String encodeFileName(String fileName, Long naturalVersionId) {
        return "v" + naturalVersionId + "_" + fileName;
    }

    /** Reverses {@link #encodeFileName}; a name without the version's prefix is returned as it is. */
    public String decodeFileName(String encodedFileName, Long naturalVersionId) {
        String prefix = "v" + naturalVersionId + "_";
        return encodedFileName.startsWith(prefix) ? encodedFileName.substring(prefix.length()) : encodedFileName;
    }

    /** A lock lives for its timeout (ms) from when it was taken or last refreshed. */
    public boolean isLockExpired(WebdavLockDescriptor lock, long now) {
        Date since = getOrDefault(lock::getUpdateTs, lock::getCreateTs);
        return since != null && since.getTime() + lock.getTimeout() < now;
    }

    public boolean isAssignableFromFileDescriptor(MetaProperty metaProperty) {
        return FileDescriptor.class.isAssignableFrom(metaProperty.getJavaType());
    }

    public boolean isAssignableFromWebdavDocument(MetaProperty metaProperty) {
        return WebdavDocument.class.isAssignableFrom(metaProperty.getJavaType());
    }

    /**
     * Loads the entity again by its id with the given view, since a detached instance may lack the
     * references the view names. Null stays null.
     */
    @Nullable
    public <T, K> T reloadEntityIfRequired2(@Nullable T entity, String viewName,
                                           BiFunction<K, String, T> loader, Function<T, K> idGetter) {
        return entity == null ? null : loader.apply(idGetter.apply(entity), viewName);
    }
}
