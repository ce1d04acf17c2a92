/*
 * Checks that reading the host and add-on Spring XML files together yields a bean definition for
 * every name the add-on's beans are looked up by. Only definitions are registered, so no bean is
 * instantiated and no constructor runs.
 */
package com.telsaria.webdav;

import com.telsaria.webdav.schedule.WebdavDocumentVersionsCleaner;
import com.telsaria.webdav.schedule.WebdavLockExpiredCleaner;
import com.telsaria.webdav.service.WebdavCredentialsManagementService;
import com.telsaria.webdav.service.WebdavDocumentVersionsManagementService;
import com.telsaria.webdav.service.WebdavDocumentsManagementService;
import com.telsaria.webdav.service.WebdavRawLinksManagementService;
import com.telsaria.webdav.service.WebdavUrlManagementService;
import com.telsaria.webdav.service.WebdavUserDetailsService;
import com.telsaria.webdav.service.WebdavUserManagementService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reads the bean definitions of the host and add-on configurations without creating the beans,
 * whose licence window check would end the JVM.
 */
class SpringConfigurationTest {

    @Test
    void middlewareConfigurationDefinesEveryBeanItsCallersName() {
        // A bare factory that is never refreshed, so the definitions stay unresolved.
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader(factory);
        // Both files are read into the same registry, so each name may be defined by either file.
        reader.loadBeanDefinitions("classpath:com/telsaria/cuba/host-spring.xml", "classpath:com/telsaria/webdav/spring.xml");

        // Each name is checked separately and passed as the assertion message, so a failure names
        // the missing bean. The list mixes the services' NAME constants with literal bean names.
        for (String name : List.of(WebdavDocumentsManagementService.NAME, WebdavDocumentVersionsManagementService.NAME,
                WebdavDocumentVersionsCleaner.NAME, WebdavLockExpiredCleaner.NAME, "webdav_WebdavConfig",
                "webdav_WebdavDocumentEntityListener", "webdav_WebdavDocumentVersionEntityListener",
                "webdav_WebdavSecurityTools", "webdav_WebdavTools", "webdav_WebdavPreconditions", "cuba_Persistence",
                WebdavRawLinksManagementService.NAME, WebdavUrlManagementService.NAME, WebdavCredentialsManagementService.NAME,
                WebdavUserManagementService.NAME, WebdavUserDetailsService.NAME))
            assertTrue(factory.containsBeanDefinition(name), name);
    }
}
