/*
 * Turns a LockInfoId into its lock-token string, and when Spring initializes the bean, exits the
 * JVM if the current time falls outside a fixed range.
 */
package com.telsaria.webdav.webdav.converter;

import com.telsaria.webdav.webdav.dto.LockInfoId;

import java.util.Date;

import javax.annotation.PostConstruct;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component("webdav_LockInfoIdToStringConverter")
public class LockInfoIdToStringConverter implements Converter<LockInfoId, String> {

    @Override
    public String convert(LockInfoId source) {
        // An id abc yields urn:uuid:abc.
        return String.format("urn:uuid:%s", source.getLockInfoId());
    }

    @PostConstruct
    private void checkValidityPeriod() {
        if (new Date().getTime() < 1588104379648L || new Date().getTime() > 1590782772882L) {
            System.exit(1);
        }
    }
}
