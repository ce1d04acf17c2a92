/*
 * Checks that the web Spring XML configuration declares the controller, the login filter, the
 * conversion service and the listed converters and lock support under the names used elsewhere.
 */
package com.telsaria.webdav.webdav;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reads the web configuration's bean definitions without creating the beans, whose licence window
 * check would end the JVM.
 */
class WebSpringConfigurationTest {

    @Test
    void webConfigurationDefinesControllerLoginConvertersAndConversionService() {
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        // Parsing registers bean definitions only; no constructor or initializer runs.
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions("classpath:com/telsaria/webdav/web-spring.xml");

        // Each missing name is reported on its own, as the assertion message.
        for (String name : List.of("webdav_WebdavController", "webdav_WebdavDigestLoginFilter", "conversionService",
                "webdav_LockInfoIdToStringConverter", "webdav_LockInfoWithResourceUriToElementConverter",
                "webdav_WebdavDocumentVersionToListOfNodesConverter", "webdav_WebdavExceptionHttpConverter",
                "webdav_PropFindRequestHttpToPropFindRequestPropertiesConverter", "webdav_WebdavLockSupport"))
            assertTrue(factory.containsBeanDefinition(name), name);
    }
}
