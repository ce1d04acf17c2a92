/* Stand-in for the host platform (not served by any registry): the shortest example host. */
package com.telsaria.cuba.host;

import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Creates the middleware context (host and add-on configuration) and the add-on's web context, and
 * serves the web context in Jetty at http://{webdav.host}:{webdav.port}/{module prefix}/{dispatcher path}/
 * behind the add-on's digest login. Settings are system properties.
 */
public class WebdavHost {
    public static void main(String[] args) throws Exception {
        String host = System.getProperty("webdav.host", "127.0.0.1");
        int port = Integer.getInteger("webdav.port", 8080);
        String modulePrefix = System.getProperty("webdav.server.modulePrefix", "app");
        String dispatcherPath = System.getProperty("webdav.server.dispatcherPath", "webdav");

        ClassPathXmlApplicationContext middleware = new ClassPathXmlApplicationContext(
                "com/telsaria/cuba/host-spring.xml", "com/telsaria/webdav/spring.xml");

        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/" + modulePrefix);
        XmlWebApplicationContext web = new XmlWebApplicationContext();
        web.setParent(middleware);
        web.setConfigLocation("classpath:com/telsaria/webdav/web-spring.xml");
        web.setServletContext(handler.getServletContext());
        web.refresh();
        handler.addFilter(new FilterHolder(new DelegatingFilterProxy("webdav_WebdavDigestLoginFilter", web)),
                "/" + dispatcherPath + "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new DispatcherServlet(web)), "/" + dispatcherPath + "/*");

        Server server = new Server(new InetSocketAddress(host, port));
        server.setHandler(handler);
        server.start();
        server.join();
    }
}
