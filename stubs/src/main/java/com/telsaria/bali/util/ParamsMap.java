/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.bali.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamsMap {
    /** A map of the given key, value pairs in their order. */
    public static Map<String, Object> of(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
