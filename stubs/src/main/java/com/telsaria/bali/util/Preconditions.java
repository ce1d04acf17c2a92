/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.bali.util;

public class Preconditions {
    public static void checkNotNullArgument(Object arg) {
        checkNotNullArgument(arg, "Null reference passed as parameter");
    }

    public static void checkNotNullArgument(Object arg, String message) {
        if (arg == null)
            throw new IllegalArgumentException(message);
    }
}
