// Stand-in for a network speaker (a device, not rebuilt here), on loopback only. It keeps a
// speaker's state and answers from it:
// - its HTTP API on address:9090: act_getConnectID (the connect ID is the client address it
//   names, as the app uses on the home network), act_apkRequestAudio GET/SET/DOACTION of the
//   device info (16 values in PHILIPS_UI.Pos_* order, a SET changes what a later GET returns),
//   the AES switch, connect_ap, factory reset and the software update, and act_apkGetUpgStatus;
//   an unknown URI gets result "NG". The update progress rises by PROGRESS_STEP per request to
//   100, and then the speaker runs the new software;
// - an mDNS responder on "lo", from its own address: while it is not set up it answers the query
//   for new speakers, once set up (Wi-Fi credentials or a name taken, or started so) the query for
//   set-up speakers, both with an instance name made from its current values.
// Every request is recorded. reply() makes it give a failure reply instead.
package com.syriren.philips.HCWeSet.setup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FakeSpeaker {
    public static final String DEVICE_INFO = "/audio_feature/google_cast/read_write/Deviceinfo";
    public static final String DEVICE = "/audio_feature/setting/read_write/Device";
    public static final String UPGRADE = DEVICE + "/Upgrade";
    public static final String DOWNLOAD_STATUS = UPGRADE + "/Software_Download_Status";
    public static final String CONNECT_AP = "/audio_feature/wifi_setting/connect_ap";
    public static final String NEW_QUERY = "_PHL_SPK_REQ_SEP._tcp.local";
    public static final String SET_UP_QUERY = "_PHL_SPK_ALRDY_SEP._tcp.local";
    /** The software it finds on the network and on its USB stick. */
    public static final String NEW_SOFTWARE = "V1.01.00";
    private static final int PROGRESS_STEP = 50;
    /** The device-info values in PHILIPS_UI.Pos_* order, by the names their URIs end in. */
    private static final List<String> FIELDS = Arrays.asList("TosAccptence", "TimeZone", "AutoTimeZone",
            "CastName", "TimeFormat", "EnableUpdate", "Language", "IpAddr", "MacAddr", "CastVersion",
            "SysVersion", "SSID", "EUID", "Interfaceid", "NetworkType", "ShareUsageData");
    private static final List<String> SETTABLE = Arrays.asList("TosAccptence", "TimeZone", "AutoTimeZone",
            "CastName", "ShareUsageData");
    private static final int TOS = 0, NAME = 3, SOFTWARE = 10, SSID = 11;

    /** The param of each act_apkRequestAudio/act_apkGetUpgStatus request, in arrival order. */
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private final String address;
    private final String type;
    private final String[] first;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private String[] info;
    private String aes = "yes";
    private boolean setUp;
    private boolean usbStick = true;
    private boolean updating;
    private int download;
    private int install;
    private HttpServer http;
    private MulticastSocket mdnsIn;
    private MulticastSocket mdnsOut;
    private volatile boolean running;

    /** A new speaker (not set up) of type "BAR" or "SPK" at a 127.0.0.x address. */
    public FakeSpeaker(String address, String name, String type) {
        this.address = address;
        this.type = type;
        String last = address.substring(address.lastIndexOf('.') + 1);
        first = new String[]{"no", "Europe/Amsterdam", "no", name, "24H", "yes", "eng", address,
                "00:11:22:33:44:" + String.format("%02x", Integer.parseInt(last)), "1.28.0", "V1.00.00", "",
                "EUID000" + last, "wlan0", "WiFi", "no"};
        info = first.clone();
    }

    /** Makes it a speaker set up earlier on the network ssid, its terms accepted or not. */
    public synchronized FakeSpeaker alreadySetUp(String ssid, boolean termsAccepted) {
        takeWifi(ssid);
        info[TOS] = termsAccepted ? "yes" : "no";
        return this;
    }

    /** Makes it a speaker that already runs the given software version. */
    public synchronized FakeSpeaker runs(String software) {
        info[SOFTWARE] = software;
        return this;
    }

    /** Plugs its USB stick in or pulls it out. */
    public synchronized void usbStick(boolean in) {
        usbStick = in;
    }

    /** What connect_ap does: it joins the network ssid and is set up from then on. */
    private synchronized void takeWifi(String ssid) {
        info[SSID] = ssid;
        setUp = true;
    }

    /** Its device-info values now. */
    public synchronized String[] deviceInfo() {
        return info.clone();
    }

    /**
     * For a failure reply only: from now on answers a request for a URI with value as RES_VALUE,
     * without acting on it, or an mDNS query with value as instance name; null: answers as the
     * speaker does again.
     */
    public void reply(String uriOrQuery, String value) {
        if (value == null) replies.remove(uriOrQuery);
        else replies.put(uriOrQuery, value);
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, 9090), 0);
        http.createContext("/action/", this::answerHttp);
        http.start();

        NetworkInterface lo = NetworkInterface.getByName("lo");
        InetAddress group = InetAddress.getByName("224.0.0.251");
        mdnsIn = new MulticastSocket(5353);
        mdnsIn.setSoTimeout(200);
        mdnsIn.joinGroup(new InetSocketAddress(group, 5353), lo);
        mdnsOut = new MulticastSocket(new InetSocketAddress(address, 0));
        mdnsOut.setNetworkInterface(lo);
        running = true;
        Thread responder = new Thread(() -> answerMdns(group), "FakeSpeakerMdns");
        responder.setDaemon(true);
        responder.start();
    }

    public void stop() {
        running = false;
        if (http != null) http.stop(0);
        if (mdnsIn != null) mdnsIn.close();
        if (mdnsOut != null) mdnsOut.close();
    }

    /** The URIs requested, in order. */
    public List<String> uris() {
        List<String> uris = new ArrayList<>();
        for (JSONObject request : requests) uris.add(request.optString("URI"));
        return uris;
    }

    /** The last request for uri, or null. */
    public JSONObject last(String uri) {
        JSONObject found = null;
        for (JSONObject request : requests) if (uri.equals(request.optString("URI"))) found = request;
        return found;
    }

    /** VALUE of the last request for uri (an array as its JSON text), or null. */
    public String value(String uri) {
        JSONObject request = last(uri);
        JSONObject data = request == null ? null : request.optJSONObject("DATA_STR");
        return data == null || !data.has("VALUE") ? null : data.opt("VALUE").toString();
    }

    private void answerHttp(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("act_getConnectID")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = new JSONObject().put("connectID", body.substring(body.indexOf('=') + 1)).toString();
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                reply = answer(path, URLDecoder.decode(query.substring("param=".length()), "UTF-8"));
            }
        } catch (Exception e) {
            reply = "{}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers an act_apkRequestAudio or act_apkGetUpgStatus request, over HTTP or GATT. */
    String answer(String action, String param) {
        try {
            JSONObject request = new JSONObject(param);
            requests.add(request);
            String uri = request.optString("URI");
            Object value = replies.containsKey(uri) ? replies.get(uri)
                    : act(request.optString("MSGTYPE"), uri, request.optJSONObject("DATA_STR"));
            String result = value == null ? "NG" : "OK";
            if (action.endsWith("act_apkGetUpgStatus")) {
                return new JSONObject().put("Response", new JSONObject()
                        .put("RES_RESULT", result.toLowerCase()).put("RES_VALUE", value)).toString();
            }
            JSONObject dataStr = new JSONObject()
                    .put("RES_RESULT", result)
                    .put("RES_STATUS", new JSONObject().put("RES_RESULT", result).put("DESCRIPTION", ""));
            if (value != null) dataStr.put("RES_ITEMS", new JSONObject().put("RES_VALUE", value));
            return new JSONObject().put("Response", new JSONObject().put("DATA_STR", dataStr)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Acts on one request; its RES_VALUE, or null for an error result. */
    private synchronized Object act(String msgType, String uri, JSONObject data) throws Exception {
        boolean newer = !NEW_SOFTWARE.equals(info[SOFTWARE]);
        if (msgType.endsWith("_GET")) {
            if (uri.equals(DEVICE_INFO)) return new JSONArray(Arrays.asList(info));
            if (uri.equals(DEVICE_INFO + "/WiFi_Info_Encrypt_Support")) return aes;
            if (uri.startsWith(DEVICE_INFO + "/") && FIELDS.contains(field(uri))) return info[FIELDS.indexOf(field(uri))];
            if (uri.equals(UPGRADE + "/UsbStatus")) return !usbStick ? "USB_NO_PLUG_IN" : newer ? "yes" : "NO_NEW_VERSION";
            if (uri.equals(UPGRADE + "/NetStatus")) return newer ? "yes" : "no";
            if (uri.equals(DOWNLOAD_STATUS)) {
                if (updating) download = Math.min(100, download + PROGRESS_STEP);
                return String.valueOf(download);
            }
            if (uri.equals(UPGRADE + "/Update_Status")) {
                if (updating && download == 100) install = Math.min(100, install + PROGRESS_STEP);
                if (updating && install == 100) {
                    updating = false;
                    info[SOFTWARE] = NEW_SOFTWARE;
                }
                return String.valueOf(install);
            }
        } else if (msgType.endsWith("_SET") && data != null && data.has("VALUE")) {
            Object value = data.get("VALUE");
            if (uri.equals(CONNECT_AP)) {
                takeWifi(((JSONArray) value).getString(0));
                return value;
            }
            if (uri.equals(DEVICE_INFO + "/WiFi_Info_Encrypt_Support")) return aes = value.toString();
            if (uri.startsWith(DEVICE_INFO + "/") && SETTABLE.contains(field(uri))) {
                info[FIELDS.indexOf(field(uri))] = value.toString();
                if (field(uri).equals("CastName")) setUp = true;
                return value;
            }
        } else if (msgType.endsWith("_DOACTION")) {
            if (uri.equals(DEVICE + "/FactoryReset")) {
                info = first.clone();
                aes = "yes";
                setUp = false;
                return "OK";
            }
            if (newer && (uri.equals(UPGRADE + "/FromUsb") || uri.equals(UPGRADE + "/FromNet"))) {
                updating = true;
                download = uri.endsWith("FromUsb") ? 100 : 0;
                install = 0;
                return "OK";
            }
        }
        return null;
    }

    private static String field(String uri) {
        return uri.substring(uri.lastIndexOf('/') + 1);
    }

    /** The instance name it answers the query with, or null when the query is not for it. */
    private synchronized String instanceName(String query) {
        if (replies.containsKey(query)) return replies.get(query);
        if (query.equals(NEW_QUERY) && !setUp) {
            return "PHL_" + info[NAME] + "_" + type + "_ToS_" + info[TOS].toLowerCase();
        }
        if (query.equals(SET_UP_QUERY) && setUp) {
            String software = NEW_SOFTWARE.equals(info[SOFTWARE]) ? "NOSWA" : "NWSWA";
            return info[NAME] + "_ToS_" + info[TOS].toUpperCase() + "_" + software + "_" + type;
        }
        return null;
    }

    private void answerMdns(InetAddress group) {
        byte[] buffer = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mdnsIn.receive(packet);
                boolean query = (buffer[2] & 0x80) == 0;
                String name = query && packet.getLength() > 12 ? instanceName(questionName(buffer, packet.getLength())) : null;
                if (name != null) {
                    byte[] answer = ptrAnswer(questionName(buffer, packet.getLength()), name);
                    mdnsOut.send(new DatagramPacket(answer, answer.length, group, 5353));
                }
            } catch (SocketTimeoutException e) {
                // check running again
            } catch (IOException | RuntimeException e) {
                if (!running) return;
            }
        }
    }

    /** The name of the first question (labels from offset 12), dotted. */
    private static String questionName(byte[] message, int length) {
        StringBuilder name = new StringBuilder();
        for (int at = 12; at < length && message[at] != 0; at += 1 + message[at]) {
            if (name.length() > 0) name.append('.');
            name.append(new String(message, at + 1, message[at], StandardCharsets.UTF_8));
        }
        return name.toString();
    }

    /** A response with one PTR record: service -> instanceName.service. */
    private static byte[] ptrAnswer(String service, String instanceName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(0x8400);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        writeName(out, service);
        out.writeShort(12);
        out.writeShort(1);
        out.writeInt(120);
        ByteArrayOutputStream rdata = new ByteArrayOutputStream();
        writeName(new DataOutputStream(rdata), instanceName + "." + service);
        out.writeShort(rdata.size());
        out.write(rdata.toByteArray());
        return bytes.toByteArray();
    }

    private static void writeName(DataOutputStream out, String name) throws IOException {
        for (String label : name.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.UTF_8);
            out.writeByte(bytes.length);
            out.write(bytes);
        }
        out.writeByte(0);
    }
}
