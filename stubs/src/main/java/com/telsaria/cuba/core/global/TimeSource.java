/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

import java.util.Date;

public class TimeSource {
    public Date currentTimestamp() {
        return new Date();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
