package com.google.android.apps.gcd.discovery;

import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.security.HmacSha256Algorithm;
import com.google.android.apps.gcd.discovery.security.Sha256;
import com.google.android.apps.gcd.discovery.security.SpakeP224;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;
import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A loopback stand-in for a Privet v3 device, for tests: /privet/info and pairing over HTTP, the
 * other APIs over HTTPS with a self-signed certificate, both on 127.0.0.3. Pairing is the device
 * side of SPAKE2 for its pairing code, and the certificate fingerprint is signed with the shared
 * key; /privet/v3/auth hands out a token for a valid auth code. The answers of setup, state and
 * command APIs are set by each test with {@link #answer}. Every request is recorded.
 */
public class FakePrivetDevice {
  public static final String ADDRESS = "127.0.0.3";
  public static final String TOKEN = "token-1";

  /** A request as the device saw it. */
  public static class Request {
    public final String method;
    public final String path;
    public final String query;
    public final Map<String, String> headers;
    public final String body;

    Request(String method, String path, String query, Map<String, String> headers, String body) {
      this.method = method;
      this.path = path;
      this.query = query;
      this.headers = headers;
      this.body = body;
    }

    public String header(String name) {
      return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public JSONObject json() throws Exception {
      return new JSONObject(body);
    }
  }

  /** Status and JSON body of an answer. */
  public static class Reply {
    final int code;
    final String body;

    public Reply(int code, String body) {
      this.code = code;
      this.body = body;
    }
  }

  /** Answers a request to one path. */
  public interface Route {
    Reply answer(Request request) throws Exception;
  }

  public final List<Request> requests = new CopyOnWriteArrayList<>();

  private final String pairingCode;
  private final List<String> pairingModes;
  private final Map<String, Route> routes = new ConcurrentHashMap<>();
  private final Map<String, SpakeP224> sessions = new ConcurrentHashMap<>();
  private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<>();
  private final X509Certificate certificate;
  private final HttpServer http;
  private final HttpsServer https;
  private boolean stopped;

  /**
   * Starts the device on ephemeral ports.
   *
   * @param pairingCode the code the device pairs with
   * @param pairingModes the pairing modes /privet/info offers
   */
  public FakePrivetDevice(String pairingCode, List<String> pairingModes) throws Exception {
    this.pairingCode = pairingCode;
    this.pairingModes = pairingModes;

    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(new ECGenParameterSpec("secp256r1"));
    KeyPair keyPair = generator.generateKeyPair();
    certificate = selfSigned(keyPair);
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    char[] password = "device".toCharArray();
    keyStore.setKeyEntry("device", keyPair.getPrivate(), password, new Certificate[] {certificate});
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(
        KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, password);
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(keyManagers.getKeyManagers(), null, null);

    http = HttpServer.create(new InetSocketAddress(ADDRESS, 0), 0);
    http.createContext("/", this::handle);
    https = HttpsServer.create(new InetSocketAddress(ADDRESS, 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    https.createContext("/", this::handle);

    routes.put("/privet/info", request -> new Reply(200, info().toString()));
    routes.put("/privet/v3/pairing/start", this::pairingStart);
    routes.put("/privet/v3/pairing/confirm", this::pairingConfirm);
    routes.put("/privet/v3/auth", this::auth);
    http.start();
    https.start();
  }

  public int httpPort() {
    return http.getAddress().getPort();
  }

  public int httpsPort() {
    return https.getAddress().getPort();
  }

  /** Base64 of the SHA-256 of the device certificate. */
  public String certificateFingerprint() throws Exception {
    return Sha256.computeAsBase64(certificate.getEncoded());
  }

  /** Sets the answer for a path. */
  public FakePrivetDevice answer(String path, Route route) {
    routes.put(path, route);
    return this;
  }

  /** Sets a fixed answer for a path. */
  public FakePrivetDevice answer(String path, int code, String json) {
    return answer(path, request -> new Reply(code, json));
  }

  /** The requests made to a path, oldest first. */
  public List<Request> requestsTo(String path) {
    List<Request> result = new CopyOnWriteArrayList<>();
    for (Request request : requests) {
      if (request.path.equals(path)) {
        result.add(request);
      }
    }
    return result;
  }

  /**
   * The device as mDNS would find it (service name and HTTP port), with the info it answers to
   * the library's own /privet/info request.
   */
  public PrivetDevice discover() {
    PrivetDevice device = new PrivetDevice("Fake speaker._privet._tcp.local.", ADDRESS, httpPort());
    HttpRequestFactory factory = HttpRequestFactory.getInstance();
    Response<PrivetInfo> info = factory.getHttpRequestRunner().execute(
        factory.createPrivetInfoDescription(device),
        new JsonResponseConverter<>(PrivetInfo.class, PrivetError.class,
            new PrivetErrorToGcdErrorConverter()));
    if (!info.isSuccess()) {
      throw new IllegalStateException("No info: " + info.getError());
    }
    device.setPrivetInfo(info.getSuccess());
    return device;
  }

  /** Stops both servers; a second call does nothing. */
  public synchronized void stop() {
    if (!stopped) {
      stopped = true;
      http.stop(0);
      https.stop(0);
    }
  }

  /** A Privet error body. */
  public static String error(String code, String message) throws Exception {
    return new JSONObject().put("error",
        new JSONObject().put("code", code).put("message", message)).toString();
  }

  private JSONObject info() throws Exception {
    return new JSONObject()
        .put("version", "3.0")
        .put("name", "Fake speaker")
        .put("id", "fake-id")
        .put("api", new JSONArray().put("/privet/v3/setup/start"))
        .put("endpoints",
            new JSONObject().put("httpPort", httpPort()).put("httpsPort", httpsPort()))
        .put("authentication", new JSONObject()
            .put("mode", new JSONArray().put("anonymous").put("pairing"))
            .put("pairing", new JSONArray(pairingModes))
            .put("crypto", new JSONArray().put("p224_spake2")));
  }

  private Reply pairingStart(Request request) throws Exception {
    JSONObject body = request.json();
    if (!pairingModes.contains(body.optString("pairing"))
        || !"p224_spake2".equals(body.optString("crypto"))) {
      return new Reply(400, error("invalidParams", "Unsupported pairing or crypto"));
    }
    String sessionId = "session-" + (sessions.size() + 1);
    SpakeP224 spake = SpakeP224.newServerInstance(pairingCode);
    sessions.put(sessionId, spake);
    return new Reply(200, new JSONObject()
        .put("sessionId", sessionId)
        .put("deviceCommitment", spake.computeCommitmentAsBase64()).toString());
  }

  private Reply pairingConfirm(Request request) throws Exception {
    JSONObject body = request.json();
    SpakeP224 spake = sessions.get(body.optString("sessionId"));
    if (spake == null) {
      return new Reply(400, error("unknownSession", "No such session"));
    }
    byte[] keyBytes = spake.computeKey(body.getString("clientCommitment"));
    sessionKeys.put(body.getString("sessionId"), keyBytes);
    String key = BaseEncoding.base64().encode(keyBytes);
    String fingerprint = certificateFingerprint();
    return new Reply(200, new JSONObject()
        .put("certFingerprint", fingerprint)
        .put("certSignature", HmacSha256Algorithm.computeAsBase64(fingerprint, key)).toString());
  }

  private Reply auth(Request request) throws Exception {
    JSONObject body = request.json();
    for (Map.Entry<String, byte[]> session : sessionKeys.entrySet()) {
      String expected = HmacSha256Algorithm.computeAsBase64(
          session.getKey().getBytes(StandardCharsets.UTF_8), session.getValue());
      if (expected.equals(body.optString("authCode"))
          && "pairing".equals(body.optString("mode"))) {
        return new Reply(200, new JSONObject()
            .put("accessToken", TOKEN)
            .put("tokenType", "Privet")
            .put("scope", body.optString("requestedScope"))
            .put("expiresIn", 3600).toString());
      }
    }
    return new Reply(400, error("invalidAuthCode", "Auth code does not match"));
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> headers = new HashMap<>();
    for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
      headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
    }
    byte[] bodyBytes = ByteStreams.toByteArray(exchange.getRequestBody());
    Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
        exchange.getRequestURI().getRawQuery(), headers,
        new String(bodyBytes, StandardCharsets.UTF_8));
    requests.add(request);
    Reply reply;
    Route route = routes.get(request.path);
    try {
      reply = route == null ? new Reply(404, error("notFound", request.path))
          : route.answer(request);
    } catch (Exception e) {
      reply = new Reply(500, "{}");
    }
    byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(out);
    }
  }

  private static X509Certificate selfSigned(KeyPair keyPair) throws Exception {
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
    X500Name name = new X500Name("CN=Fake speaker");
    long now = System.currentTimeMillis();
    V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
    tbs.setSerialNumber(new ASN1Integer(now));
    tbs.setIssuer(name);
    tbs.setSubject(name);
    tbs.setStartDate(new Time(new Date(now - 86_400_000L)));
    tbs.setEndDate(new Time(new Date(now + 86_400_000L)));
    tbs.setSignature(algorithm);
    tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
    TBSCertificate toSign = tbs.generateTBSCertificate();
    Signature signature = Signature.getInstance("SHA256withECDSA");
    signature.initSign(keyPair.getPrivate());
    signature.update(toSign.getEncoded(ASN1Encoding.DER));
    ASN1EncodableVector certificate = new ASN1EncodableVector();
    certificate.add(toSign);
    certificate.add(algorithm);
    certificate.add(new DERBitString(signature.sign()));
    byte[] der = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
    return (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(der));
  }
}
