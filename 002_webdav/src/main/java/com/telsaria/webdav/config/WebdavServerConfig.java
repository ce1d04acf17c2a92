package com.telsaria.webdav.config;

import com.telsaria.cuba.core.config.Config;
import com.telsaria.cuba.core.config.Property;
import com.telsaria.cuba.core.config.Source;
import com.telsaria.cuba.core.config.SourceType;
import com.telsaria.cuba.core.config.defaults.DefaultString;

@Deprecated
@Source(type = SourceType.DATABASE)
public interface WebdavServerConfig extends Config {

    /**
     * Defines CUBA server's scheme (protocol). Default value is <code>https</code>.
     * @return protocol
     */
    @Deprecated
    @Property("webdav.server.protocol")
    @DefaultString("https")
    String getProtocol();

    /**
     * Defines IP address or name of the server running CUBA app.
     * <br> Default vale is <code>"localhost"</code>.
     * @return hostname
     */
    @Deprecated
    @Property("webdav.server.hostname")
    @DefaultString("localhost")
    String getHostname();

    /**
     * Defines server port.
     * <br> Default vale is <code>"8443"</code>.
     * @return port
     */
    @Deprecated
    @Property("webdav.server.port")
    @DefaultString("8443")
    String getPort();

    /**
     * <p>Defines CUBA app prefix (after hostname:port pair). Default is <code>"app"</code>.
     * <p>CUBA server URL consists of following parts:
     * <ul>
     * <li>"<code>&lt;protocol&gt;</code>://<code>&lt;hostname&gt;</code>:<code>&lt;port&gt;</code>"</li>
     * <li>"<code>&lt;prefix&gt;</code>"</li>
     * <li>"<code>&lt;dispatcherPath&gt;</code>"</li>
     * </ul>
     * @return modulePrefix
     */
    @Deprecated
    @Property("webdav.server.modulePrefix")
    @DefaultString("app")
    String getModulePrefix();

    /**
     * <p>Defines dispatcher path as the part of CUBA server URL. Default is <code>"webdav"</code>.
     * <p>CUBA server URL consists of following parts:
     * <ul>
     * <li>"<code>&lt;protocol&gt;</code>://<code>&lt;hostname&gt;</code>:<code>&lt;port&gt;</code>"</li>
     * <li>"<code>&lt;prefix&gt;</code>"</li>
     * <li>"<code>&lt;dispatcherPath&gt;</code>"</li>
     * </ul>
     * @return dispatcherPath
     */
    @Deprecated
    @Property("webdav.server.dispatcherPath")
    @DefaultString("webdav")
    String getDispatcherPath();

}
