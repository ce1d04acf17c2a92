package com.telsaria.webdav.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.springframework.stereotype.Component;

/**
 * The HTTP digest login's A1 value: hex MD5 of "login:realm:password".
 */
@Component("webdav_DigestAuthUtils")
public class DigestAuthUtils {
    /** The realm of the digest login (setting webdav.digestRealm); the HTTP layer announces the same one. */
    public static final String REALM = System.getProperty("webdav.digestRealm", "webdav");

    public String encodePasswordInA1Format(String login, String password) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] a1 = md5.digest((login + ":" + REALM + ":" + password).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(a1);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
