/*
 * Exercises SSLPinning against a local HTTPS MockWebServer listening on port 443 at the address
 * HOST resolves to, so the test URL and the module's certificate downloads both reach it. Each
 * test gets a fresh server presenting serverCertificate and a module from a newly launched
 * MainActivity, and callback keeps the module's latest answer. The tests compare that answer with
 * the requests the server recorded: calls pinned to the served certificate go through, calls
 * pinned to another are refused before any request, and the bearer header is sent only when
 * non-empty.
 */
package ru.valrilix.contact.sslPinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;

import java.net.InetAddress;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.valrilix.contact.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SSLPinningTest {

    private static final String HOST = "update-security1.pinning.example";
    private static final String URL = "https://" + HOST + "/api/contacts";
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /**
     * Carries HOST as a subject alternative name so host name checks pass; otherCertificate is
     * never presented by the server.
     */
    private final HeldCertificate serverCertificate =
        new HeldCertificate.Builder().addSubjectAlternativeName(HOST).rsa2048().build();
    private final HeldCertificate otherCertificate = new HeldCertificate.Builder().build();
    private final MockWebServer server = new MockWebServer();
    private SSLPinning module;
    private String answer;
    /**
     * Keeps only the first argument, cast to String; tests read it right after each call, which
     * relies on the module answering before the call returns.
     */
    private final Callback callback = args -> answer = (String) args[0];

    @Before
    public void startServerAndApp() throws Exception {
        // false makes the server speak TLS directly rather than act as a tunnel proxy.
        server.useHttps(new HandshakeCertificates.Builder()
            .heldCertificate(serverCertificate).build().sslSocketFactory(), false);
        // Binding succeeds only if HOST resolves to a local address; port 443 lets the plain https
        // URL reach it.
        server.start(InetAddress.getByName(HOST), 443);
        module = (SSLPinning) Robolectric.buildActivity(MainActivity.class).setup().get()
            .getNativeModule("SSLPinning");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static String base64(HeldCertificate certificate) throws Exception {
        // DER bytes as standard base64 without line breaks, the form the pin lists take in these
        // tests.
        return Base64.getEncoder().encodeToString(certificate.certificate().getEncoded());
    }

    /**
     * Any method other than GET, POST or PUT falls through to DELETE; the trusted certificate
     * becomes a one-entry pin list.
     */
    private void call(String method, String bearer, HeldCertificate trusted) throws Exception {
        ReadableArray certs = JavaOnlyArray.of(base64(trusted));
        switch (method) {
            case "GET": module.httpGet(URL, bearer, certs, callback); break;
            case "POST": module.httpPost(URL, "{\"name\":\"Ann\"}", bearer, certs, callback); break;
            case "PUT": module.httpPut(URL, "{\"name\":\"Ann\"}", bearer, certs, callback); break;
            default: module.httpDelete(URL, bearer, certs, callback);
        }
    }

    @Test
    public void getSSHIsRefusedByThePinAtTheHandshake() {
        module.getSSH(callback);

        // getSSH takes no certificates from the caller; its handshake here is refused, so the
        // answer is the bare error object and no request is recorded.
        assertEquals("{\"error\": true}", answer);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void getListCertsFetchesEachListedCertificate() throws Exception {
        // Served in order: the index naming two files, then each file's PEM, matching the three
        // paths checked at the end.
        server.enqueue(new MockResponse().setBody("<files><file>a.crt</file><file>b.crt</file></files>"));
        server.enqueue(new MockResponse().setBody(serverCertificate.certificatePem()));
        server.enqueue(new MockResponse().setBody(otherCertificate.certificatePem()));

        module.getListCerts(base64(serverCertificate), callback);

        JSONObject result = new JSONObject(answer);
        assertFalse(result.getBoolean("error"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("a.crt", data.getJSONObject("0").getString("name"));
        // Newlines are stripped first, since the returned value may be line-wrapped base64 of the
        // same DER bytes.
        assertEquals(base64(serverCertificate), data.getJSONObject("0").getString("value").replace("\n", ""));
        assertEquals("b.crt", data.getJSONObject("1").getString("name"));
        assertEquals(base64(otherCertificate), data.getJSONObject("1").getString("value").replace("\n", ""));
        // The index is fetched first, then each listed name under the same /cert/ prefix, in list
        // order.
        assertEquals("/cert/index.xml", server.takeRequest().getPath());
        assertEquals("/cert/a.crt", server.takeRequest().getPath());
        assertEquals("/cert/b.crt", server.takeRequest().getPath());
    }

    @Test
    public void getListCertsMarksAFileThatIsNoCertificate() throws Exception {
        server.enqueue(new MockResponse().setBody("<files><file>a.crt</file><file>b.crt</file></files>"));
        // a.crt gets text that isn't a certificate; the overall error flag turns true, yet b.crt
        // is still reported at key "1".
        server.enqueue(new MockResponse().setBody("not a certificate"));
        server.enqueue(new MockResponse().setBody(serverCertificate.certificatePem()));

        module.getListCerts(base64(serverCertificate), callback);

        JSONObject result = new JSONObject(answer);
        assertTrue(result.getBoolean("error"));
        assertEquals("b.crt", result.getJSONObject("data").getJSONObject("1").getString("name"));
    }

    @Test
    public void getListCertsAnswersAnErrorForAServerItMayNotTrust() throws Exception {
        // First case: the pin doesn't match the served certificate, so nothing reaches the server.
        module.getListCerts(base64(otherCertificate), callback);

        assertEquals("{\"error\": true}", answer);
        assertEquals(0, server.getRequestCount());

        // Second case: the pinned authority signs the server's certificate, but that certificate
        // names other.example instead of HOST, and the call must still fail before any request.
        HeldCertificate authority = new HeldCertificate.Builder().certificateAuthority(0).build();
        // Frees HOST:443 for the second server; @After later shuts down this stopped server again.
        server.shutdown();
        MockWebServer otherHost = new MockWebServer();
        otherHost.useHttps(new HandshakeCertificates.Builder().heldCertificate(new HeldCertificate.Builder()
            .addSubjectAlternativeName("other.example").signedBy(authority).build()).build().sslSocketFactory(), false);
        otherHost.enqueue(new MockResponse().setBody("<files></files>"));
        otherHost.start(InetAddress.getByName(HOST), 443);
        module.getListCerts(base64(authority), callback);
        otherHost.shutdown();

        assertEquals("{\"error\": true}", answer);
        assertEquals(0, otherHost.getRequestCount());
    }

    @Test
    public void eachRequestReachesTheServerWithItsMethodAndBody() throws Exception {
        for (String method : METHODS) {
            // One response per method, and each pass takes exactly one recorded request, so queue
            // and log stay aligned.
            server.enqueue(new MockResponse().setBody("{\"id\":7}"));

            call(method, "Bearer token", serverCertificate);

            JSONObject result = new JSONObject(answer);
            assertEquals("{\"id\":7}", result.getString("response"));
            assertEquals("200", result.getString("code"));
            assertTrue(result.getBoolean("status"));
            RecordedRequest request = server.takeRequest();
            assertEquals(method, request.getMethod());
            assertEquals("/api/contacts", request.getPath());
            // POST and PUT are the only methods here starting with P, and only they send the JSON
            // body and content type.
            if (method.startsWith("P")) {
                assertEquals("{\"name\":\"Ann\"}", request.getBody().readUtf8());
                assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
            }
        }
    }

    @Test
    public void bearerIsSentOnlyWhenGiven() throws Exception {
        for (String method : METHODS) {
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());

            call(method, "Bearer token", serverCertificate);
            call(method, "", serverCertificate);

            // The method name labels failure messages; an empty bearer must leave the header out,
            // not send it blank.
            assertEquals(method, "Bearer token", server.takeRequest().getHeader("Authorization"));
            assertNull(method, server.takeRequest().getHeader("Authorization"));
        }
    }

    @Test
    public void aServerOutsideTheGivenCertificatesIsRefused() throws Exception {
        for (String method : METHODS) {
            // The pin is otherCertificate while the server presents serverCertificate, so every
            // method gets code 1001 with an empty response object.
            call(method, "Bearer token", otherCertificate);

            assertEquals(method, "{\"status\": false,\"code\": 1001, \"response\": {}}", answer);
        }
        assertEquals(0, server.getRequestCount());
    }
}
