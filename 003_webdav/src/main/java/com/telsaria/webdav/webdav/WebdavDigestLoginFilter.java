/*
 * Puts Spring Security's digest authentication in front of the WebDAV endpoint, checking digests
 * against the WebDAV credentials of each user. The inner filter validates the Authorization header
 * and then calls the lambda given as its chain. That lambda sends the digest challenge when no
 * authentication was set; otherwise it records the login as the current user and continues the
 * real chain. The security context is cleared after every request, so no login carries over to the
 * next request served on the same thread.
 */
package com.telsaria.webdav.webdav;

import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.webdav.entity.WebdavCredentials;
import com.telsaria.webdav.service.WebdavUserDetailsService;
import com.telsaria.webdav.tools.DigestAuthUtils;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.www.DigestAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.DigestAuthenticationFilter;
import org.springframework.stereotype.Component;

/**
 * HTTP digest login against the users' stored A1 digests; the logged-in user is the current user
 * while the request runs. A request without a valid login is answered 401 with a digest challenge.
 */
@Component("webdav_WebdavDigestLoginFilter")
public class WebdavDigestLoginFilter implements Filter {
    /**
     * The entry point writes the 401 response and its WWW-Authenticate challenge with the realm
     * and a new nonce.
     */
    protected final DigestAuthenticationEntryPoint entryPoint = new DigestAuthenticationEntryPoint();
    protected final DigestAuthenticationFilter digestFilter = new DigestAuthenticationFilter();

    public WebdavDigestLoginFilter(WebdavUserDetailsService userDetailsService) throws Exception {
        entryPoint.setRealmName(DigestAuthUtils.REALM);
        // Nonces are signed with this key. Because a new key is made on each construction, nonces
        // issued before a restart fail validation and the client is challenged again.
        entryPoint.setKey(UUID.randomUUID().toString());
        entryPoint.afterPropertiesSet();
        digestFilter.setAuthenticationEntryPoint(entryPoint);
        // The stored WebDAV password is treated as the HTTP digest A1 hash,
        // MD5(login:realm:password), not as plain text; the tests build the same value.
        digestFilter.setPasswordAlreadyEncoded(true);
        // The filter stores a fully authenticated token itself, holding the user's "webdav"
        // authority.
        digestFilter.setCreateAuthenticatedToken(true);
        digestFilter.setUserDetailsService(login -> {
            WebdavCredentials credentials = userDetailsService.loadWebdavCredentials(login);
            // A missing credentials row or password ends in UsernameNotFoundException, which the
            // digest filter turns into a failed login and a new challenge.
            if (credentials == null || credentials.getWebdavPassword() == null)
                throw new UsernameNotFoundException(login);
            return User.withUsername(login).password(credentials.getWebdavPassword()).authorities("webdav").build();
        });
        digestFilter.afterPropertiesSet();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            digestFilter.doFilter(request, response, (req, res) -> {
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                // A request with no digest header passes through the digest filter
                // unauthenticated, and this check is what answers it with 401.
                if (authentication == null) {
                    entryPoint.commence((HttpServletRequest) req, (HttpServletResponse) res,
                            new InsufficientAuthenticationException("Digest login required"));
                    return;
                }
                // Set before the chain continues, so the code below sees this login as the current
                // one (versions created by a PUT record it).
                UserSessionSource.setCurrentLogin(authentication.getName());
                chain.doFilter(req, res);
            });
        } finally {
            // Runs on success, on a challenge and on exceptions alike.
            SecurityContextHolder.clearContext();
        }
    }
}
