/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Main messages from properties files; a key with no message stands for itself. */
public class Messages {
    protected final Properties messages = new Properties();

    public Messages(String... resources) {
        for (String resource : resources) {
            try (InputStream in = Messages.class.getClassLoader().getResourceAsStream(resource)) {
                if (in == null)
                    throw new IllegalArgumentException("Messages file not found: " + resource);
                messages.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String getMainMessage(String key) {
        return messages.getProperty(key, key);
    }

    public String formatMainMessage(String key, Object... params) {
        return String.format(getMainMessage(key), params);
    }
}
