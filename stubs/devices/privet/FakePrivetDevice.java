// Stand-in for a Privet v3 device (the discovery library's device side; no device is here), on a
// loopback address of its own: /privet/info and pairing over HTTP, the other APIs over HTTPS with a
// self-signed certificate, and once announce()d its _privet._tcp.local. service over mDNS. Pairing
// is the device side of SPAKE2 for its code; /privet/v3/auth gives a token for a valid auth code,
// and set-up, state and commands need such a token (else the Privet error invalidAuthorization,
// HTTP 400). It answers from its state: its Wi-Fi (from setup/start, success on the next
// setup/status), its registration (a ticket in setup/start is claimed with the cloud stand-in it
// was made with, if any; /privet/info then names the cloud's device id), its base state and
// commands (base.reboot, done by the next status read, cancelled while in progress). Made without
// a Wi-Fi network it starts on its soft-AP, where setup/start must carry Wi-Fi credentials.
// Requests are recorded; answer() gives a path a failure reply.
package devices.privet;

import com.google.android.apps.gcd.discovery.security.HmacSha256Algorithm;
import com.google.android.apps.gcd.discovery.security.Sha256;
import com.google.android.apps.gcd.discovery.security.SpakeP224;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.clouddevices.CloudDevicesService;
import com.google.api.services.clouddevices.model.Device;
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
import java.net.InetAddress;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FakePrivetDevice {
  private static final String SERVICE_TYPE = "_privet._tcp.local.";
  /** The paths answered without a token. */
  private static final List<String> OPEN = Arrays.asList("/privet/info",
      "/privet/v3/pairing/start", "/privet/v3/pairing/confirm", "/privet/v3/auth");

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
  private static class Reply {
    final int code;
    final String body;

    Reply(int code, String body) {
      this.code = code;
      this.body = body;
    }
  }

  /** Answers a request to one path. */
  private interface Route {
    Reply answer(Request request) throws Exception;
  }

  public final List<Request> requests = new CopyOnWriteArrayList<>();

  private final String address;
  private final String name;
  private final String id;
  private final String pairingCode;
  private final List<String> pairingModes;
  private final CloudDevicesService cloud;
  private final Map<String, Route> routes = new ConcurrentHashMap<>();
  private final Map<String, SpakeP224> sessions = new ConcurrentHashMap<>();
  private final Map<String, byte[]> sessionKeys = new ConcurrentHashMap<>();
  /** The Authorization of each token handed out. */
  private final List<String> tokens = new CopyOnWriteArrayList<>();
  private final Map<String, JSONObject> commands = new HashMap<>();
  private final X509Certificate certificate;
  private final HttpServer http;
  private final HttpsServer https;
  private JmDNS mdns;
  private boolean stopped;

  /** The Wi-Fi network the device is on; null while it is on its soft-AP. */
  private String wifiSsid;
  private String wifiPassphrase;
  /** Set-up status of the Wi-Fi and GCD parts; null when that part was never started. */
  private String wifiStatus;
  private String gcdStatus;
  private String gcdTicketId;
  /** The id the cloud gave the device; null before it registered. */
  private String cloudId;
  private int stateFingerprint = 1;

  /**
   * Starts the device's servers on ephemeral ports of its address.
   *
   * @param address the loopback address the device answers on, e.g. 127.0.0.3
   * @param name the device's name (its mDNS service name and soft-AP SSID start with it)
   * @param pairingCode the code the device pairs with
   * @param pairingModes the pairing modes /privet/info offers
   * @param wifiSsid the Wi-Fi network the device is on, or null for a new device on its soft-AP
   * @param cloud the cloud service the device registers with, or null
   */
  public FakePrivetDevice(String address, String name, String pairingCode,
      List<String> pairingModes, String wifiSsid, CloudDevicesService cloud) throws Exception {
    this.address = address;
    this.cloud = cloud;
    this.name = name;
    this.id = "device-" + address;
    this.pairingCode = pairingCode;
    this.pairingModes = pairingModes;
    this.wifiSsid = wifiSsid;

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

    http = HttpServer.create(new InetSocketAddress(address, 0), 0);
    http.createContext("/", this::handle);
    https = HttpsServer.create(new InetSocketAddress(address, 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    https.createContext("/", this::handle);

    routes.put("/privet/info", request -> new Reply(200, info().toString()));
    routes.put("/privet/v3/pairing/start", this::pairingStart);
    routes.put("/privet/v3/pairing/confirm", this::pairingConfirm);
    routes.put("/privet/v3/auth", this::auth);
    routes.put("/privet/v3/setup/start", this::setupStart);
    routes.put("/privet/v3/setup/status", request -> new Reply(200, setupStatus().toString()));
    routes.put("/privet/v3/state", request -> new Reply(200, state().toString()));
    routes.put("/privet/v3/commands", request -> new Reply(200, commandDefinitions().toString()));
    routes.put("/privet/v3/commands/execute", this::execute);
    routes.put("/privet/v3/commands/status", this::commandStatus);
    routes.put("/privet/v3/commands/cancel", this::cancel);
    http.start();
    https.start();
  }

  public String address() {
    return address;
  }

  public String name() {
    return name;
  }

  public int httpPort() {
    return http.getAddress().getPort();
  }

  public int httpsPort() {
    return https.getAddress().getPort();
  }

  /** The SSID of the device's soft-AP, in the Privet form {@code <name>.<type><...>prv}. */
  public String softApSsid() {
    return name + ".ABcdeXYprv";
  }

  /** Base64 of the SHA-256 of the device certificate. */
  public String certificateFingerprint() throws Exception {
    return Sha256.computeAsBase64(certificate.getEncoded());
  }

  /** Replaces what the device answers on a path with a fixed answer (a failure). */
  public void answer(String path, int code, String json) {
    routes.put(path, request -> new Reply(code, json));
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

  /** The Wi-Fi network and passphrase the device is on, null while it is on its soft-AP. */
  public synchronized String[] wifi() {
    return wifiSsid == null ? null : new String[] {wifiSsid, wifiPassphrase};
  }

  /** Answers mDNS queries for its Privet service from its own address (on lo for 127.0.0.x). */
  public synchronized void announce() throws IOException {
    if (mdns == null) {
      mdns = JmDNS.create(InetAddress.getByName(address), name.replace(' ', '-'));
      Map<String, String> txt = new HashMap<>();
      txt.put("txtvers", "3");
      txt.put("ty", name);
      txt.put("id", id);
      mdns.registerService(ServiceInfo.create(SERVICE_TYPE, name, httpPort(), 0, 0, txt));
    }
  }

  /** Stops the servers and leaves mDNS; a second call does nothing. */
  public void stop() {
    synchronized (this) {
      if (stopped) {
        return;
      }
      stopped = true;
    }
    http.stop(0);
    https.stop(0);
    if (mdns != null) {
      mdns.unregisterAllServices();
      try {
        mdns.close();
      } catch (IOException e) {
        // Closing only stops the responder's threads.
      }
    }
  }

  /** A Privet error body. */
  public static String error(String code, String message) throws Exception {
    return new JSONObject().put("error",
        new JSONObject().put("code", code).put("message", message)).toString();
  }

  private JSONObject info() throws Exception {
    JSONObject info = new JSONObject()
        .put("version", "3.0")
        .put("name", name)
        .put("id", id)
        .put("api", new JSONArray().put("/privet/v3/setup/start"))
        .put("endpoints",
            new JSONObject().put("httpPort", httpPort()).put("httpsPort", httpsPort()))
        .put("authentication", new JSONObject()
            .put("mode", new JSONArray().put("anonymous").put("pairing"))
            .put("pairing", new JSONArray(pairingModes))
            .put("crypto", new JSONArray().put("p224_spake2")))
        .put("wifi", new JSONObject()
            .put("capabilities", new JSONArray().put("2.4GHz"))
            .put("ssid", wifiSsid == null ? "" : wifiSsid)
            .put("status", wifiSsid == null ? "offline" : "online"));
    return cloudId == null ? info
        : info.put("gcd", new JSONObject().put("id", cloudId).put("status", "online"));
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
        String token = "token-" + (tokens.size() + 1);
        tokens.add("Privet " + token);
        return new Reply(200, new JSONObject()
            .put("accessToken", token)
            .put("tokenType", "Privet")
            .put("scope", body.optString("requestedScope"))
            .put("expiresIn", 3600).toString());
      }
    }
    return new Reply(400, error("invalidAuthCode", "Auth code does not match"));
  }

  /** Takes the Wi-Fi credentials and the ticket, claimed with its cloud; both start inProgress. */
  private Reply setupStart(Request request) throws Exception {
    JSONObject body = request.json();
    JSONObject wifi = body.optJSONObject("wifi");
    JSONObject gcd = body.optJSONObject("gcd");
    if ((wifi == null && gcd == null) || (wifi == null && wifiSsid == null)) {
      return new Reply(400, error("invalidParams",
          wifiSsid == null ? "Wi-Fi credentials needed" : "Nothing to set up"));
    }
    if (wifi != null) {
      wifiPassphrase = wifi.optString("passphrase");
      wifiSsid = wifi.getString("ssid");
      wifiStatus = "inProgress";
    }
    if (gcd != null) {
      gcdTicketId = gcd.getString("ticketId");
      gcdStatus = "inProgress";
      if (cloud != null) {
        JSONObject draft = new JSONObject().put("displayName", name)
            .put("commandDefs", commandDefinitions().get("commands"))
            .put("state", state().get("state"));
        cloudId = cloud.finishRegistration(gcdTicketId,
            GsonFactory.getDefaultInstance().fromString(draft.toString(), Device.class)).getId();
      }
    }
    return new Reply(200, setupState().toString());
  }

  /** Each read finds a started part done (the registration fails without a cloud). */
  private JSONObject setupStatus() throws Exception {
    wifiStatus = wifiStatus == null ? null : "success";
    gcdStatus = gcdStatus == null ? null : cloudId == null ? "error" : "success";
    return setupState();
  }

  private JSONObject setupState() throws Exception {
    JSONObject state = new JSONObject();
    if (wifiStatus != null) {
      state.put("wifi", new JSONObject().put("status", wifiStatus).put("ssid", wifiSsid));
    }
    if (gcdStatus != null) {
      state.put("gcd", new JSONObject().put("status", gcdStatus)
          .put("id", cloudId).put("ticketId", gcdTicketId));
    }
    return state;
  }

  private JSONObject state() throws Exception {
    return new JSONObject()
        .put("fingerprint", String.valueOf(stateFingerprint))
        .put("state", new JSONObject().put("base", new JSONObject()
            .put("serialNumber", "SN1")
            .put("manufacturer", "Stand-in")
            .put("model", "Privet device")
            .put("firmwareVersion", "1.2")
            .put("localDiscoveryEnabled", true)));
  }

  private JSONObject commandDefinitions() throws Exception {
    return new JSONObject()
        .put("fingerprint", String.valueOf(stateFingerprint))
        .put("commands", new JSONObject().put("base",
            new JSONObject().put("reboot", new JSONObject().put("parameters", new JSONObject()))));
  }

  private Reply execute(Request request) throws Exception {
    JSONObject body = request.json();
    String[] parts = body.optString("name").split("\\.", 2);
    JSONObject definitions = commandDefinitions().getJSONObject("commands");
    if (parts.length < 2 || definitions.optJSONObject(parts[0]) == null
        || !definitions.getJSONObject(parts[0]).has(parts[1])) {
      return new Reply(400, error("unknownCommand", "No such command"));
    }
    JSONObject command = new JSONObject()
        .put("id", String.valueOf(commands.size() + 1))
        .put("name", body.getString("name"))
        .put("parameters", body.optJSONObject("parameters") == null
            ? new JSONObject() : body.getJSONObject("parameters"))
        .put("state", "inProgress");
    commands.put(command.getString("id"), command);
    return new Reply(200, command.toString());
  }

  private Reply commandStatus(Request request) throws Exception {
    JSONObject command = commands.get(request.json().optString("id"));
    if (command == null) {
      return new Reply(400, error("unknownCommand", "No such command id"));
    }
    if ("inProgress".equals(command.getString("state"))) {
      command.put("state", "done").put("results", new JSONObject());
    }
    return new Reply(200, command.toString());
  }

  private Reply cancel(Request request) throws Exception {
    JSONObject command = commands.get(request.json().optString("id"));
    if (command == null) {
      return new Reply(400, error("unknownCommand", "No such command id"));
    }
    if ("inProgress".equals(command.getString("state"))) {
      command.put("state", "cancelled");
    }
    return new Reply(200, command.toString());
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
      synchronized (this) {
        reply = !OPEN.contains(request.path) && !tokens.contains(request.header("Authorization"))
            ? new Reply(400, error("invalidAuthorization", "No token of this device"))
            : route == null ? new Reply(404, error("notFound", request.path))
            : route.answer(request);
      }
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
    X500Name name = new X500Name("CN=Privet device");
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
