/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

/** The current user's login, per thread; "admin" until a login sets another. */
public class UserSessionSource {
    protected static final ThreadLocal<String> LOGIN = ThreadLocal.withInitial(() -> "admin");

    public static String currentLogin() {
        return LOGIN.get();
    }

    public static void setCurrentLogin(String login) {
        LOGIN.set(login);
    }

    public String getUserLogin() {
        return currentLogin();
    }
}
