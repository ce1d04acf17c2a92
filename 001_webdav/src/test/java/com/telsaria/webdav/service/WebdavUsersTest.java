/*
 * Checks that setting a user's WebDAV password stores the A1 digest of the stored login, realm and
 * password, and that the stored credentials can be found by user, by id or by login in any letter
 * case. The context, the credentials service, the user management bean and the user-details bean
 * all share one data manager and persistence, so what one bean writes the others read. JUnit makes
 * a new instance for each test, so each test gets a fresh context, which is closed after it.
 */
package com.telsaria.webdav.service;

import com.telsaria.cuba.core.global.EntityAccessException;
import com.telsaria.cuba.core.global.PasswordEncryption;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.entity.WebdavCredentials;
import com.telsaria.webdav.tools.DigestAuthUtils;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WebdavUsersTest {
    final WebdavTestContext ctx = new WebdavTestContext();
    final WebdavCredentialsManagementServiceBean credentials = new WebdavCredentialsManagementServiceBean(ctx.dataManager);
    final WebdavUserManagementServiceBean users = new WebdavUserManagementServiceBean(new DigestAuthUtils(),
            ctx.persistence, new PasswordEncryption(), ctx.metadata, credentials);
    final WebdavUserDetailsServiceBean userDetails = new WebdavUserDetailsServiceBean(ctx.persistence);

    @AfterEach
    void close() {
        // Releases the context built for this test instance so the next test starts from its own
        // store.
        ctx.close();
    }

    User user(String login, boolean active) {
        User user = ctx.metadata.create(User.class);
        user.setLogin(login);
        user.setActive(active);
        // Returns the committed instance, whose id the password and lookup calls below depend on.
        return ctx.dataManager.commit(user);
    }

    @Test
    void storesPasswordAsA1DigestAndLoadsItByLoginInAnyCase() {
        User user = user("Alice", true);

        // The digest is built from the login as stored ("Alice"), so looking it up as "ALICE"
        // below must still yield the same value.
        users.changeUserPasswordAsPlainText(user.getId(), "secret");
        // md5("Alice:webdav:secret")
        assertEquals("f9e615c9815bd0304388a408d73f062a", userDetails.loadWebdavCredentials("ALICE").getWebdavPassword());

        users.changeUserPasswordAsPlainText(user.getId(), "other");
        WebdavCredentials changed = userDetails.loadWebdavCredentials("alice");
        // The expected value comes from the same encoder, so this assertion holds whatever realm
        // is configured.
        assertEquals(new DigestAuthUtils().encodePasswordInA1Format("Alice", "other"), changed.getWebdavPassword());
        // The credentials read by user, by lowercase login and by mixed-case login must all be the
        // one entity that was just changed.
        assertEquals(changed, credentials.retrieveCredentialsByUser(user));
        assertEquals(changed, credentials.retrieveCredentialsByUserLogin("aLiCe"));
        // A user who never had a password set has no credentials, so lookup by id gives null
        // rather than throwing.
        assertNull(credentials.retrieveCredentialsByUserId(user("bob", true).getId()));
    }

    @Test
    void refusesUnknownUserAndIgnoresInactiveOne() {
        // A random id matches no user, so changing its password fails with EntityAccessException.
        assertThrows(EntityAccessException.class, () -> users.changeUserPasswordAsPlainText(UUID.randomUUID(), "x"));

        User inactive = user("carol", false);
        // The call does not throw for an inactive user, but loading its credentials by login
        // afterwards still gives null.
        users.changeUserPasswordAsPlainText(inactive.getId(), "x");
        assertNull(userDetails.loadWebdavCredentials("carol"));
    }
}
