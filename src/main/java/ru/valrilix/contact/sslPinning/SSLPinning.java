/*
 * Exposes to JavaScript, under the module name SSLPinning, HTTPS calls that trust pinned keys or
 * certificates passed in by the caller instead of the device's CA store. getSSH fetches index.sha
 * from the update host. It uses a trust manager that accepts a chain only when the chain reaches a
 * certificate whose RSA modulus matches OPEN_CERT_KEY, and it returns that certificate in Base64.
 * getListCerts takes such a Base64 certificate and builds a client that trusts only it. That
 * client reads index.xml and downloads every certificate file listed there. httpGet, httpPost,
 * httpPut and httpDelete build a fresh client on each call, with the given Base64 certificates as
 * trust anchors, so each step's output fits the next step's input. There is no shared mutable
 * state, and results go back through the callback as JSON strings.
 */
package ru.valrilix.contact.sslPinning;

import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SSLPinning extends ReactContextBaseJavaModule {

    /**
     * Pinned RSA modulus in the text form built by addHexSpaces. That form is the lowercase hex
     * digits from BigInteger.toString(16), in pairs separated by single spaces. Matching is plain
     * string equality against this exact format.
     */
    private static final String OPEN_CERT_KEY = "cf ab f1 d8 69 e3 65 aa 2d e8 2f 9b cf f1 a7 03 87 9d 8d 95 f0 db fe c3 ca 18 50 d5 38 1c a4 44 c2 00 3a dc 21 fb 01 99 cd 59 12 e1 2a bb cc ec f8 f2 7d ca 5a 57 ad 06 f0 95 3e dc c8 1d e8 8a b5 1e 2f db b6 28 cc 18 bc ee 5d 81 4b 4c e7 24 68 bc cc b3 d1 57 a3 bc ae c3 03 3b fb f2 61 ee ef 4c dd 69 19 57 f9 43 dd be b3 6a bf d4 c5 75 16 32 89 d0 9d 33 2b 24 24 ce 55 d9 72 d1 54 f8 ce fe 8d 7c 7c 60 eb c3 db 23 fa 0e 02 f5 15 4e 04 3f 19 19 a5 ec 92 68 f8 8a 15 c3 80 3e 40 43 bf d6 1c 83 ec fa 8b a9 90 61 95 ec 8b 1a d6 c9 72 d0 e8 24 56 0b bb 87 43 34 b4 f8 a2 a4 83 d0 79 68 07 40 84 27 09 f7 c1 55 bc af d6 d6 a2 4b b1 5b 25 27 a7 b4 35 07 64 2c 6b e1 a9 ac 85 13 74 ec 0f 1f 91 70 c6 4b 2f 67 2a f2 f8 d6 df 11 3c b1 31 63 4d c4 ac e4 7a ee 09 34 92 fb 10 dd 05 6c b7 f5 81 a5 90 43 ed 1c 76 79 5c a8 62 39 cc 08 97 c4 f6 48 40 f5 00 a4 36 77 3c 71 a4 85 41 6f 74 5d c6 78 61 e6 22 a6 9f bc 8d fc cf 1d e9 aa 73 d8 13 da 38 f5 96 09 63 bc 17 63 b7 2f 62 12 d5 01 48 3c 4e 7f 48 25 bd c4 ea 92 73 5b bc a6 50 d7 ad a3 b1 21 7a 35 de 39 8b 21 e6 9a cf b2 6c f7 27 4f 69 d3 43 ac 1b ae 13 d8 be e8 25 0d ec f7 8b 99 98 db ad bf 84 3c f6 7d 2f bc 4d 69 85 5f 0b 04 c5 04 dd e4 4d 40 02 2a c6 db 18 ae e7 c4 ec 84 3f 61 cc 6d 4e f9 b9 f1 a0 68 89 45 08 ea 84 51 1b fb 5b f6 02 5c 15 f7 2f fc a8 54 3b d8 7f 5d 60 51 86 05 78 12 ad 9a f5 e5 4f 36 8e 33 b6 92 b1 12 64 e6 fb 8a 3f 21 12 70 3d 05 1a 9d cc 8a de d1 eb b1 fe 85 b1 03 d4 c3 a6 2c 85 23 87 6c 25 15 b6 a9 8d ea 59 ac 78 42 85 37 2b 62 c0 49 0e 1f 08 5d 07 a3 71 e4 f3 cb";
    /**
     * Content type for POST and PUT bodies; the JSON text from JavaScript is sent unchanged,
     * encoded as UTF-8.
     */
    private static final MediaType JSON  = MediaType.parse("application/json; charset=utf-8");

    /**
     * The constructor is package-private, so only code in this package can create the module and
     * hand it its React context.
     */
    SSLPinning(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript looks up this module among native modules by this name, so renaming it breaks
        // that lookup.
        return "SSLPinning";
    }

    //===========================  mConnect  ===========================

    private static HostnameVerifier getHostnameVerifier() {
        // Standard OkHttp hostname check, so the custom pin check in mConnect is still paired with
        // a check that the certificate names the requested host.
        return OkHostnameVerifier.INSTANCE;
    }

    /**
     * True only for an RSA key whose modulus, formatted by addHexSpaces, equals OPEN_CERT_KEY. Any
     * other key type returns false without a cast, so non-RSA certificates never match.
     */
    private static boolean hasPinnedKey(Certificate certificate) {
        PublicKey key = certificate.getPublicKey();
        return key instanceof RSAPublicKey
            && addHexSpaces(((RSAPublicKey) key).getModulus().toString(16)).equals(OPEN_CERT_KEY);
    }

    /**
     * Builds a socket factory whose single trust manager replaces the platform CA checks with the
     * pin test. If TLSv1.2 is unavailable or init fails, it prints the stack trace and returns
     * null.
     */
    private static SSLSocketFactory getSSLSocketFactory() {
        final TrustManager[] trustManagers = new TrustManager[]{
            new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                    // Any client certificate chain is refused; this socket only ever acts as a
                    // client.
                    throw new CertificateException("Client certificates are not accepted");
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                    // A missing or empty chain has nothing to match, so it fails before the loop
                    // starts.
                    if (chain == null || chain.length == 0) {
                        throw new CertificateException("Empty certificate chain");
                    }
                    // Walks from the leaf toward the root and accepts at the first certificate
                    // that carries the pinned key. Every certificate before it must be signed by
                    // the next one. Example: for [leaf, intermediate, root] with the pin on the
                    // intermediate, the leaf is verified against the intermediate's key, the chain
                    // is accepted at index 1, and the root is never examined.
                    for (int i = 0; i < chain.length; ++i) {
                        if (hasPinnedKey(chain[i])) {
                            return;
                        }
                        // The last certificate has no successor, so it is only tested for the pin.
                        // A failed signature check aborts the handshake at once rather than trying
                        // later entries.
                        if (i + 1 < chain.length) {
                            try {
                                chain[i].verify(chain[i + 1].getPublicKey());
                            } catch (GeneralSecurityException e) {
                                throw new CertificateException(e);
                            }
                        }
                    }
                    // Reached when no certificate holds the pinned key, even if every signature
                    // checked out.
                    throw new CertificateException("Server key does not match");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // No issuers are advertised; trust is decided entirely by checkServerTrusted.
                    return new X509Certificate[]{};
                }
            }
        };
        try {
            // Only TLS 1.2 is requested. The null key manager argument means no client certificate
            // is presented.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // клиент, доверяющий только переданному сертификату и только хосту обновлений
    private static OkHttpClient getClientSecure(X509Certificate certificate) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty in-memory store; setCertificateEntry fails on
            // a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            final TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, tmf.getTrustManagers(), null);
            builder.sslSocketFactory(sslContext.getSocketFactory());
            builder.connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
            // Any host name other than the update host is rejected before OkHttp's usual check
            // runs. So this client talks to that one host only, even if another server presents a
            // chain to the same anchor.
            builder.hostnameVerifier((name, session) -> name.equals("update-security1.pinning.example")
                && OkHostnameVerifier.INSTANCE.verify(name, session));
            return builder.build();
        } catch (Exception ex) {
            // On any setup failure the error is logged and null is returned; the caller then fails
            // at newCall and lands in its own catch.
            Log.e("OkHttpClient", ex.toString());
            return null;
        }
    }

    /**
     * Adds a space after every two characters except at the end. "..(?!$)" matches a pair not
     * followed by end of input, and "$0 " re-emits it with a space. Example: "a1b2c3" becomes "a1
     * b2 c3". An odd-length "abc" becomes "ab c", because pairing starts at the left.
     */
    private static String addHexSpaces(String hex) {
        return hex.replaceAll("..(?!$)", "$0 ");
    }

    /**
     * On success returns {"error": false, "data": <index.sha body>, "cert": <Base64 of the pinned
     * certificate>}. Any failure returns {"error": true}, including a handshake that the trust
     * manager rejects.
     */
    private String mConnect() {
        // try-with-resources closes the response when the method returns, so everything needed
        // from it is read inside the block.
        try (Response response = new OkHttpClient.Builder()
                .sslSocketFactory(getSSLSocketFactory())
                .hostnameVerifier(getHostnameVerifier())
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
                .newCall(
                    new Request.Builder()
                        .url("https://update-security1.pinning.example/cert/index.sha")
                        .build()
                )
                .execute()) {

            // These certificates have already passed checkServerTrusted. This scan finds the one
            // carrying the pin so it can be handed back to JavaScript.
            final List<Certificate> certificates = response.handshake().peerCertificates();

            for (int i = 0; i < certificates.size(); ++i) {
                // The cast assumes an RSA key. Any other key type throws ClassCastException, which
                // the outer catch turns into the error JSON.
                final RSAPublicKey publicKey = (RSAPublicKey)certificates.get(i).getPublicKey();
                String modulus = addHexSpaces(publicKey.getModulus().toString(16));
                if (modulus.equals(OPEN_CERT_KEY)) {
                    JSONObject obj = new JSONObject();
                    obj.put("error", false);
                    // string() reads the whole body into memory and must run before the response
                    // is closed.
                    obj.put("data", response.body().string());
                    obj.put("cert", formatCrtFileContents(certificates.get(i)));
                    return obj.toString();
                }
            }

            // Returned when the peer chain held no certificate whose modulus matches the pin.
            return "{\"error\": true}";
        } catch (Exception ex) {
            Log.e("mConnectError",  ex.toString());
            return "{\"error\": true}";
        }
    }

    // получает сертификат по адресу
    private InputStream downloadCert(String crt_file_name, OkHttpClient clientSecure) throws Exception {
        // The file name from index.xml is appended to the path unchanged. The returned body stream
        // is left open for the caller, which getListOfCerts closes through its try-with-resources.
        String url = "https://update-security1.pinning.example/cert/" + crt_file_name;
        return clientSecure.newCall(new Request.Builder().url(url).build()).execute().body().byteStream();
    }

    /**
     * Encodes the DER bytes with Android Base64.DEFAULT, which wraps lines at 76 characters and
     * ends with a newline.
     */
    private static String formatCrtFileContents(Certificate certificate) {
        try {
            byte[] encoded = certificate.getEncoded();
            return new String(Base64.encode(encoded, Base64.DEFAULT));
        } catch(Exception ex) {
            // On failure the exception text is returned in place of Base64, so callers always get
            // a string to put in their JSON.
            return ex.toString();
        }
    }

    /**
     * Turns Base64 DER strings into X509Certificate objects in the same order. An empty array
     * gives an empty list. Any entry that fails to decode or parse discards the whole list: the
     * error is logged and null is returned.
     */
    private ArrayList<X509Certificate> getListX509(ReadableArray array) {
        ArrayList<X509Certificate> result = new ArrayList<>();
        try {
            for (int i = 0, l = array.size(); i != l; ++i) {
                final String cert = array.getString(i);
                InputStream inputCert = new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT));
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                final X509Certificate x509Certificate = (X509Certificate)cf.generateCertificate(inputCert);
                result.add(x509Certificate);
            }

        } catch (Exception ex) {
            Log.e("getListX509", ex.toString());
            return null;
        }

        return result;
    }


    // возвращает json с сертификатами из index.xml
    private String getListOfCerts(String cert) {

        // Returns {"error": ..., "data": {"0": {"name", "value"}, ...}}, keyed by position in
        // index.xml. If setup, the index download, parsing or any file download fails, it returns
        // {"error": true} alone.
        try {
            // Read prepared cert
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Accepts the Base64 DER form that formatCrtFileContents produces, such as the cert
            // field returned by getSSH.
            InputStream inputCert = new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT));
            Certificate certificate = cf.generateCertificate(inputCert);

            // Build an OkHttp client trusting only this cert
            OkHttpClient clientSecure = getClientSecure((X509Certificate)certificate);

            // Download certificates list
            String strIndexXML = clientSecure.newCall(new Request.Builder().url("https://update-security1.pinning.example/cert/index.xml").build()).execute().body().string();

            // Parse index.xml file
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // запрещаем DOCTYPE, чтобы не подгружались внешние сущности
            try {
                // Forbidding DOCTYPE stops index.xml from pulling in external entities. A parser
                // that does not support the feature throws ParserConfigurationException; that is
                // swallowed, and parsing goes ahead without the restriction.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(strIndexXML)));
            NodeList nList = doc.getElementsByTagName("file");
            int nCount = nList.getLength();
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            JSONObject result = new JSONObject();
            JSONObject certsResult = new JSONObject();

            result.put("error", false);

            // Files are downloaded one after another on the calling thread, all through the same
            // pinned client.
            for (int index = 0; index < nCount; index++) {
                final String crtFileName = nList.item(index).getTextContent();
                // A download error is thrown outside the inner try. It reaches the outer catch,
                // and the call returns {"error": true}, dropping any certificates already
                // collected.
                final InputStream  crtFileStream = downloadCert(crtFileName, clientSecure);

                try (InputStream bufferedStream = new BufferedInputStream(crtFileStream)) {
                    Certificate crt = certificateFactory.generateCertificate(bufferedStream);
                    JSONObject child = new JSONObject();
                    child.put("name", crtFileName);
                    child.put("value", formatCrtFileContents(crt));
                    // Keys are the element index as text, so a failed parse leaves a gap. With
                    // three files and the second unparsable, data holds only "0" and "2".
                    certsResult.put(String.valueOf(index), child);
                } catch (Exception ex) {
                    // A file that downloads but does not parse marks the whole result as failed,
                    // but the other entries are still kept.
                    result.put("error", true);
                }
            }

            result.put("data", certsResult);
            return result.toString();
        } catch (Exception ex) {
            Log.e("getListOfCerts",  ex.toString());
            return "{\"error\": true}";
        }
    }

    //===========================  mGetRequest   mPostRequest  mDeleteRequest  mPutRequest  ===========================

    private KeyStore getEmptyKeyStore() throws Exception {
        // Starting point for the caller's trust anchors in the four request methods; it holds
        // nothing until entries are added.
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        return keyStore;
    }

    /**
     * Trust managers built from this store accept only chains that lead to certificates in
     * keyStore, so the device's installed CAs play no part.
     */
    private SSLContext getSSLContext(KeyStore keyStore) throws Exception {
        final TrustManagerFactory tmf =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }

    /**
     * On success returns the raw body text as "response", the HTTP status as a string in "code",
     * and "status": true. Any status code, 4xx and 5xx included, counts as success here.
     */
    private String mGetRequest(ReadableArray certs, String url, String bearer) {
        try {
            KeyStore keyStore = getEmptyKeyStore();
            ArrayList<X509Certificate> listCerts = getListX509(certs);

            // Aliases "ca0", "ca1", ... keep entries distinct, since reusing an alias would
            // overwrite the earlier certificate. If getListX509 returned null, size() throws here
            // and the request ends in the failure JSON.
            for (int i = 0, l = listCerts.size(); i != l; ++i) {
                keyStore.setCertificateEntry("ca" + i, listCerts.get(i));
            }

            SSLContext sslContext = getSSLContext(keyStore);

            final OkHttpClient clientSecure = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

            Request.Builder builder = new Request.Builder();
            builder.url(url);

            // An empty bearer sends no Authorization header. Otherwise the value is sent as the
            // entire header, so any scheme prefix must already be part of it.
            if (!bearer.equals("")) {
                builder.addHeader("Authorization", bearer);
            }

            Call call = clientSecure.newCall(
                builder.build()
            );

            Response response = call.execute();

            JSONObject result = new JSONObject();
            result.put("response", response.body().string());
            result.put("code", Integer.toString(response.code()));
            result.put("status", true);
            return result.toString();
        } catch (Exception ex) {
            Log.e("mGet", ex.toString());
            // Returned for any exception while building trust, connecting or reading; here "code"
            // is the number 1001 rather than a string.
            return "{\"status\": false,\"code\": 1001, \"response\": {}}";
        }
    }

    /**
     * Same trust setup and result shape as mGetRequest; jsonData is sent as the POST body.
     */
    private String mPostRequest(ReadableArray certs, String url, String jsonData, String bearer) {
        try {
            KeyStore keyStore = getEmptyKeyStore();
            ArrayList<X509Certificate> listCerts = getListX509(certs);

            for (int i = 0, l = listCerts.size(); i != l; ++i) {
                keyStore.setCertificateEntry("ca" + i, listCerts.get(i));
            }

            SSLContext sslContext = getSSLContext(keyStore);

            final OkHttpClient clientSecure = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

            // The charset in JSON decides how jsonData is encoded.
            RequestBody body = RequestBody.create(JSON, jsonData);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);

            if (!bearer.equals("")) {
                builder.addHeader("Authorization", bearer);
            }

            Call call = clientSecure.newCall(
                builder.build()
            );

            Response response = call.execute();

            JSONObject result = new JSONObject();
            result.put("response", response.body().string());
            result.put("code", Integer.toString(response.code()));
            result.put("status", true);
            return result.toString();
        } catch (Exception ex) {
            Log.e("mPost", ex.toString());
            return "{\"status\": false,\"code\": 1001, \"response\": {}}";
        }
    }

    /**
     * Same as mGetRequest except that it uses the DELETE method with no body.
     */
    private String mDeleteRequest(ReadableArray certs, String url, String bearer) {
        try {
            KeyStore keyStore = getEmptyKeyStore();
            ArrayList<X509Certificate> listCerts = getListX509(certs);

            for (int i = 0, l = listCerts.size(); i != l; ++i) {
                keyStore.setCertificateEntry("ca" + i, listCerts.get(i));
            }

            SSLContext sslContext = getSSLContext(keyStore);

            final OkHttpClient clientSecure = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.delete();

            if (!bearer.equals("")) {
                builder.addHeader("Authorization", bearer);
            }

            Call call = clientSecure.newCall(
                builder.build()
            );

            Response response = call.execute();

            JSONObject result = new JSONObject();
            result.put("response", response.body().string());
            result.put("code", Integer.toString(response.code()));
            result.put("status", true);
            return result.toString();
        } catch (Exception ex) {
            Log.e("mDelete", ex.toString());
            return "{\"status\": false,\"code\": 1001, \"response\": {}}";
        }
    }

    /**
     * Same as mPostRequest except that the body is sent with PUT.
     */
    private String mPutRequest(ReadableArray certs, String url, String jsonData, String bearer) {
        try {
            KeyStore keyStore = getEmptyKeyStore();
            ArrayList<X509Certificate> listCerts = getListX509(certs);

            for (int i = 0, l = listCerts.size(); i != l; ++i) {
                keyStore.setCertificateEntry("ca" + i, listCerts.get(i));
            }

            SSLContext sslContext = getSSLContext(keyStore);

            final OkHttpClient clientSecure = new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory())
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

            RequestBody body = RequestBody.create(JSON, jsonData);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.put(body);

            if (!bearer.equals("")) {
                builder.addHeader("Authorization", bearer);
            }

            Call call = clientSecure.newCall(
                builder.build()
            );

            Response response = call.execute();

            JSONObject result = new JSONObject();
            result.put("response", response.body().string());
            result.put("code", Integer.toString(response.code()));
            result.put("status", true);
            return result.toString();
        } catch (Exception ex) {
            Log.e("mPut", ex.toString());
            return "{\"status\": false,\"code\": 1001, \"response\": {}}";
        }
    }

    //===========================  getSSH   getListCerts   httpGet   httpDelete   httpPost   httpPut  ===========================

    @ReactMethod
    public void getSSH(Callback callback) {
        // The whole pinned fetch finishes before the callback is invoked once with its JSON
        // string.
        callback.invoke(mConnect());
    }

    @ReactMethod
    public void getListCerts(String cert, Callback callback) {
        // cert must be Base64 DER; the callback receives the JSON built by getListOfCerts.
        callback.invoke(getListOfCerts(cert));
    }

    /**
     * The parameter order differs from mGetRequest's. The request method returns error JSON
     * instead of throwing, so this catch mainly covers callback.invoke itself.
     */
    @ReactMethod
    public void httpGet(String url, String bearer, ReadableArray certs, Callback callback) {
        try {
            callback.invoke(mGetRequest(certs, url, bearer));
        } catch (Exception ex) {
            Log.e("httpGet", "get: " + ex.toString());
        }
    }

    /**
     * Same pattern as httpGet, delegating to mDeleteRequest.
     */
    @ReactMethod
    public void httpDelete(String url, String bearer, ReadableArray certs, Callback callback) {
        try {
            callback.invoke(mDeleteRequest(certs, url, bearer));
        } catch (Exception ex) {
            Log.e("httpDelete", "del: " + ex.toString());
        }
    }

    /**
     * Same pattern as httpGet, delegating to mPostRequest with jsonData as the body.
     */
    @ReactMethod
    public void httpPost(String url, String jsonData, String bearer, ReadableArray certs, Callback callback) {
        try {
            callback.invoke(mPostRequest(certs, url, jsonData, bearer));
        } catch (Exception ex) {
            Log.e("httpPost", "post: " + ex.toString());
        }
    }

    /**
     * Same pattern as httpGet, delegating to mPutRequest with jsonData as the body.
     */
    @ReactMethod
    public void httpPut(String url, String jsonData, String bearer, ReadableArray certs, Callback callback) {
        try {
            callback.invoke(mPutRequest(certs, url, jsonData, bearer));
        } catch (Exception ex) {
            Log.e("httpPut", "put: " + ex.toString());
        }
    }
}
