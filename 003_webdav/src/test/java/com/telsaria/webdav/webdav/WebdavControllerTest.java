/*
 * Builds the WebDAV controller by hand over the middleware beans of a WebdavTestContext and drives
 * it through MockMvc behind the digest login filter. Before each test, setUp creates users alice
 * and bob with passwords "<login>-pw" and stores one document, "a b.docx", whose content is
 * "first". It then gets a nonce from an unauthenticated request. perform signs each later request
 * with that nonce, so the tests reach the controller as either user. The tests cover each
 * supported method, version URLs, error statuses and the login itself.
 */
package com.telsaria.webdav.webdav;

import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.PasswordEncryption;
import com.telsaria.cuba.gui.upload.FileUploadingAPI;
import com.telsaria.cuba.security.entity.EntityOp;
import com.telsaria.cuba.security.entity.User;
import com.telsaria.webdav.WebdavTestContext;
import com.telsaria.webdav.entity.WebdavDocument;
import com.telsaria.webdav.entity.WebdavDocumentVersion;
import com.telsaria.webdav.service.WebdavCredentialsManagementServiceBean;
import com.telsaria.webdav.service.WebdavUserDetailsServiceBean;
import com.telsaria.webdav.service.WebdavUserManagementServiceBean;
import com.telsaria.webdav.tools.DigestAuthUtils;
import com.telsaria.webdav.webdav.converter.LockInfoIdToStringConverter;
import com.telsaria.webdav.webdav.converter.LockInfoWithResourceUriToElementConverter;
import com.telsaria.webdav.webdav.converter.WebdavDocumentVersionToListOfNodesConverter;
import com.telsaria.webdav.webdav.converter.http.LockInfoWithResourceUriToLockResponseHttpConverter;
import com.telsaria.webdav.webdav.converter.http.LockRequestHttpToLockRequestPredicateConverter;
import com.telsaria.webdav.webdav.converter.http.PropFindRequestHttpToPropFindRequestPropertiesConverter;
import com.telsaria.webdav.webdav.converter.http.PropFindResponseObjectToPropFindResponseHttpConverter;
import com.telsaria.webdav.webdav.converter.http.WebdavExceptionHttpConverter;
import com.telsaria.webdav.webdav.method.GetMethodDelegate;
import com.telsaria.webdav.webdav.method.LockMethodDelegate;
import com.telsaria.webdav.webdav.method.OptionsMethodDelegate;
import com.telsaria.webdav.webdav.method.PropFindMethodDelegate;
import com.telsaria.webdav.webdav.method.PutMethodDelegate;
import com.telsaria.webdav.webdav.method.UnlockMethodDelegate;
import com.telsaria.webdav.webdav.method.WebdavLockSupport;

import io.vavr.Lazy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.convert.support.GenericConversionService;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The WebDAV endpoint over the real middleware beans, joined as the web Spring configuration joins
 * them, behind the digest login.
 */
class WebdavControllerTest {
    /**
     * An exclusive write lock request body, the form the LOCK delegate accepts.
     */
    static final String LOCK_BODY = "<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
            + "<D:locktype><D:write/></D:locktype></D:lockinfo>";

    final WebdavTestContext ctx = new WebdavTestContext();
    /**
     * One lock support instance is shared by the PROPFIND and PUT delegates and the lock
     * converter, so they all see the same lock state logic.
     */
    final WebdavLockSupport lockSupport = new WebdavLockSupport(ctx.wtools);
    /**
     * The converters below need this service to convert nested values; Lazy defers each lookup
     * until after all converters have been added.
     */
    final GenericConversionService conversionService = new GenericConversionService();
    /** The streams the GET delegate opened, in order. */
    final List<InputStream> bodies = new ArrayList<>();
    MockMvc mvc;
    String nonce;
    WebdavDocument document;

    @BeforeEach
    void setUp() throws Exception {
        conversionService.addConverter(new LockInfoIdToStringConverter());
        conversionService.addConverter(new LockInfoWithResourceUriToElementConverter(ctx.wtools, ctx.wprecond, lockSupport, Lazy.of(() -> conversionService)));
        conversionService.addConverter(new WebdavDocumentVersionToListOfNodesConverter(ctx.wtools, ctx.wprecond, Lazy.of(() -> conversionService)));
        FileUploadingAPI uploading = new FileUploadingAPI(Files.createTempDirectory("webdav-upload"), ctx.fileStorage);
        // Each provider lambda makes a new delegate, so every request gets fresh delegate
        // instances.
        WebdavController controller = new WebdavController(
                () -> new OptionsMethodDelegate(ctx.wprecond),
                () -> new GetMethodDelegate(ctx.wtools, ctx.wprecond) {
                    @Override
                    protected InputStream provideBody(FileDescriptor fileDescriptor) {
                        // Records each stream the GET delegate opens, so a test can check
                        // afterwards that it was closed.
                        bodies.add(super.provideBody(fileDescriptor));
                        return bodies.get(bodies.size() - 1);
                    }
                },
                () -> new PropFindMethodDelegate(lockSupport, ctx.wprecond, conversionService, ctx.wtools),
                () -> new LockMethodDelegate(conversionService, ctx.documents),
                () -> new UnlockMethodDelegate(ctx.documents),
                () -> new PutMethodDelegate(uploading, ctx.versions, ctx.documents, ctx.metadata, ctx.timeSource, lockSupport,
                        ctx.wtools, ctx.wprecond, ctx.dataManager),
                new PropFindRequestHttpToPropFindRequestPropertiesConverter(), new LockRequestHttpToLockRequestPredicateConverter(),
                ctx.versions, ctx.wtools);
        // The message converters are set explicitly: the exception converter writes error bodies,
        // two converters write PROPFIND and LOCK responses, and the resource converter writes GET
        // content.
        mvc = MockMvcBuilders.standaloneSetup(controller)
                .setMessageConverters(new WebdavExceptionHttpConverter(),
                        new PropFindResponseObjectToPropFindResponseHttpConverter(ctx.wtools, new Messages("com/telsaria/webdav/messages.properties")),
                        new LockInfoWithResourceUriToLockResponseHttpConverter(conversionService, ctx.wtools),
                        new ResourceHttpMessageConverter())
                .addFilters(new WebdavDigestLoginFilter(new WebdavUserDetailsServiceBean(ctx.persistence)))
                .build();
        user("alice");
        user("bob");
        document = ctx.documents.createVersioningDocumentByFileDescriptor(ctx.storeFile("a b.docx", "first"));
        // A request with no Authorization header is answered 401; the regex takes the nonce out of
        // the challenge header, and every later request of the test reuses it.
        nonce = mvc.perform(request("GET", URI.create(path()))).andReturn().getResponse()
                .getHeader("WWW-Authenticate").replaceAll(".*nonce=\"([^\"]+)\".*", "$1");
    }

    @AfterEach
    void close() {
        ctx.close();
    }

    void user(String login) {
        User user = ctx.metadata.create(User.class);
        user.setLogin(login);
        ctx.dataManager.commit(user);
        // Sets the WebDAV password to "<login>-pw"; the stored form is what the login filter
        // compares digests against.
        new WebdavUserManagementServiceBean(new DigestAuthUtils(), ctx.persistence, new PasswordEncryption(), ctx.metadata,
                new WebdavCredentialsManagementServiceBean(ctx.dataManager)).changeUserPasswordAsPlainText(user.getId(), login + "-pw");
    }

    String path() {
        // The space in the file name is percent-encoded in the URL; responses show it decoded, as
        // in the displayname "a b.docx".
        return "/document/" + document.getId() + "/a%20b.docx";
    }

    static String md5(String s) throws Exception {
        // Lower-case hex MD5 of the UTF-8 bytes, the form HTTP digest authentication uses for
        // every hash.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    ResultActions perform(String login, String method, String uri, String body) throws Exception {
        // The HTTP digest response for qop=auth is MD5(HA1:nonce:nc:cnonce:qop:HA2), where HA1 =
        // MD5(login:realm:password) and HA2 = MD5(method:uri). The realm and the uri must match
        // those in the header below, or the filter rejects the request.
        String response = md5(md5(login + ":webdav:" + login + "-pw") + ":" + nonce + ":00000001:c0ffee:auth:" + md5(method + ":" + uri));
        MockHttpServletRequestBuilder request = request(method, URI.create(uri)).content(body).header("Authorization", String.format(
                "Digest username=\"%s\", realm=\"webdav\", nonce=\"%s\", uri=\"%s\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"%s\"",
                login, nonce, uri, response));
        return mvc.perform(request);
    }

    ResultActions perform(String method, String uri) throws Exception {
        // The default is alice with an empty body.
        return perform("alice", method, uri, "");
    }

    @Test
    void optionsAnnounceTheWebdavMethods() throws Exception {
        // The Allow header lists the six served methods in order.
        perform("OPTIONS", path()).andExpect(status().isOk())
                .andExpect(header().string("Allow", "OPTIONS,GET,PROPFIND,LOCK,UNLOCK,PUT"))
                .andExpect(header().string("Dav", "1,2"));
    }

    @Test
    void getServesTheLastVersionOrNotModified() throws Exception {
        // The ETag from the first GET is sent back as If-None-Match below.
        String etag = perform("GET", path()).andExpect(status().isOk()).andExpect(content().string("first"))
                .andReturn().getResponse().getHeader("ETag");

        // The Authorization header is taken from another authenticated GET, because it depends
        // only on the login, method, URI and nonce.
        mvc.perform(request("GET", URI.create(path())).header("If-None-Match", etag)
                .header("Authorization", perform("GET", path()).andReturn().getRequest().getHeader("Authorization")))
                .andExpect(status().isNotModified());
        // The last stream the GET delegate opened must already be closed, so reading it throws.
        assertThrows(IOException.class, () -> bodies.get(bodies.size() - 1).read());
    }

    @Test
    void propfindAnswersFoundAndUnknownProperties() throws Exception {
        // Known and unknown properties in one request: the answer is 207, the found values sit
        // together (content length 5 for "first"), and the unknown one is listed under a 404
        // status.
        perform("alice", "PROPFIND", path(), "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:displayname/><D:getcontentlength/>"
                + "<D:supportedlock/><D:unknown/></D:prop></D:propfind>")
                .andExpect(status().isMultiStatus())
                .andExpect(content().string(containsString("<D:displayname>a b.docx</D:displayname><D:getcontentlength>5</D:getcontentlength>")))
                .andExpect(content().string(containsString("<D:lockentry><D:lockscope><D:exclusive/>")))
                .andExpect(content().string(containsString("<D:href>" + path() + "</D:href>")))
                .andExpect(content().string(containsString("<D:unknown/></D:prop><D:status>HTTP/1.1 404 NOT FOUND</D:status>"
                        + "<D:responsedescription>")));

        // Names every supported property explicitly; the response is kept and compared with the
        // two default forms below.
        String named = perform("alice", "PROPFIND", path(), "<D:propfind xmlns:D=\"DAV:\"><D:prop>" + PropFindMethodDelegate.SUPPORTED_PROPERTIES
                .stream().map(name -> "<D:" + name + "/>").collect(Collectors.joining()) + "</D:prop></D:propfind>")
                .andExpect(content().string(containsString("<D:getcontentlength>5</D:getcontentlength>")))
                .andReturn().getResponse().getContentAsString();
        // A request with no body must give exactly the same response as naming every property.
        perform("PROPFIND", path()).andExpect(content().string(named));
        perform("alice", "PROPFIND", path(), "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>").andExpect(content().string(named));

        perform("alice", "PUT", path(), "second");
        // The document entity is the one loaded in setUp, so its last version is still the first
        // one, with natural id 1, hence the v1_ prefix.
        String version = "/version/" + document.getLastVersion().getId() + "/v1_a%20b.docx";
        // The href in the response echoes the version URL.
        perform("PROPFIND", version).andExpect(content().string(containsString("<D:href>" + version + "</D:href>")));
    }

    @Test
    void lockGivesTokenToOwnerAndRefusesOthers() throws Exception {
        // The lock is owned by alice and has a timeout of 600 seconds.
        String token = perform("alice", "LOCK", path(), LOCK_BODY).andExpect(status().isOk())
                .andExpect(content().string(containsString("<D:owner><D:href>alice</D:href></D:owner><D:timeout>Second-600</D:timeout>")))
                .andReturn().getResponse().getHeader("Lock-Token");
        String lockId = ctx.documents.retrieveDocumentByWebdavDocumentId(document.getId()).getWebdavLockDescriptor().getId().toString();
        // The Lock-Token header is the stored lock descriptor's id, written as urn:uuid inside
        // angle brackets.
        assertEquals("<urn:uuid:" + lockId + ">", token);

        // The document is already locked by alice, so bob gets 423, with the error code in the XML
        // body.
        perform("bob", "LOCK", path(), LOCK_BODY).andExpect(status().isLocked()).andExpect(content().string(containsString("<code>10005</code>")));
        perform("bob", "UNLOCK", path(), "").andExpect(status().isForbidden());
        // A shared lock request is refused with 400.
        perform("alice", "LOCK", path(), "<D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:shared/></D:lockscope></D:lockinfo>")
                .andExpect(status().isBadRequest());
        perform("UNLOCK", path()).andExpect(status().isNoContent());
        // Once the lock is removed, a second UNLOCK finds no lock and gets 409.
        perform("UNLOCK", path()).andExpect(status().isConflict());
    }

    @Test
    void putStoresChangedContentAsNewVersion() throws Exception {
        perform("alice", "PUT", path(), "second").andExpect(status().isNoContent());
        // The same content is sent twice; natural id 2 below shows that the second PUT added no
        // version.
        perform("alice", "PUT", path(), "second").andExpect(status().isNoContent());

        WebdavDocumentVersion last = ctx.versions.retrieveLastVersionByWebdavDocumentId(document.getId());
        assertEquals(2L, last.getNaturalVersionId());
        // The new version records alice, the login the filter set as current.
        assertEquals("alice", last.getCreatedBy());
        perform("GET", path()).andExpect(content().string("second"));
    }

    @Test
    void versionIsServedUnderItsNameAndOnlyForReading() throws Exception {
        perform("alice", "PUT", path(), "second");
        String version = "/version/" + document.getLastVersion().getId() + "/v1_a%20b.docx";

        // The version URL serves the first version's content even after a newer one exists.
        perform("GET", version).andExpect(status().isOk()).andExpect(content().string("first"));
        // Writing methods on a version URL are refused with 405, with the error code in the body.
        perform("alice", "LOCK", version, LOCK_BODY).andExpect(status().isMethodNotAllowed())
                .andExpect(content().string(containsString("<code>10031</code>")));
        perform("PUT", version).andExpect(status().isMethodNotAllowed());
    }

    @Test
    void missingOrMisnamedResourceIsNotFound() throws Exception {
        // An unknown document id and a name that does not match the document both give 404.
        perform("GET", "/document/" + java.util.UUID.randomUUID() + "/a.docx").andExpect(status().isNotFound());
        perform("GET", "/document/" + document.getId() + "/other.docx").andExpect(status().isNotFound())
                .andExpect(content().string(containsString("<code>10023</code>")));
    }

    @Test
    void digestLoginIsRequiredAndItsUserIsTheCurrentOne() throws Exception {
        // Without an Authorization header the response is a 401 digest challenge for realm
        // "webdav".
        mvc.perform(request("GET", URI.create(path()))).andExpect(status().isUnauthorized())
                .andExpect(header().string("WWW-Authenticate", containsString("Digest realm=\"webdav\"")));
        // Alice's signed header, with bob's name swapped in, no longer matches bob's digest, so
        // the login fails.
        mvc.perform(request("GET", URI.create(path())).header("Authorization",
                perform("GET", path()).andReturn().getRequest().getHeader("Authorization").replace("alice", "bob")))
                .andExpect(status().isUnauthorized());

        // Denying bob read access to versions gives him 403 with none of the content, while alice,
        // checked under her own login, still gets 200.
        ctx.security.setPermitted("bob", WebdavDocumentVersion.class, EntityOp.READ, false);
        perform("bob", "GET", path(), "").andExpect(status().isForbidden())
                .andExpect(content().string(not(containsString("first"))));
        perform("alice", "GET", path(), "").andExpect(status().isOk());
    }
}
