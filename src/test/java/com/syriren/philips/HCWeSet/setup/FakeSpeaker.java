package com.syriren.philips.HCWeSet.setup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback stand-in for a speaker, for tests. Its HTTP API on 127.0.0.2:9090 answers as a
 * speaker does: act_getConnectID gives a connect ID; act_apkRequestAudio echoes VALUE for a SET,
 * gives the configured value for a GET (e.g. the Deviceinfo array) and a result for a DOACTION;
 * the download status and act_apkGetUpgStatus (install status) give a progress that rises by
 * progressStep per call up to 100, unless a value is set for them. Every request is recorded. Its
 * mDNS responder on "lo" answers a PTR query for a _PHL_SPK_ service from 127.0.0.2 with one
 * instance name of that service.
 */
public class FakeSpeaker {
    static final String ADDRESS = "127.0.0.2";
    static final String DEVICE_INFO = "/audio_feature/google_cast/read_write/Deviceinfo";
    static final String DEVICE = "/audio_feature/setting/read_write/Device";
    static final String DOWNLOAD_STATUS = DEVICE + "/Upgrade/Software_Download_Status";

    /** RES_VALUE per URI. Not listed: a SET is echoed, a GET gets "no" (the download status, its progress). */
    final Map<String, Object> values = new ConcurrentHashMap<>();
    /** RES_RESULT per URI, in DATA_STR and in RES_STATUS; "OK" when not listed. */
    final Map<String, String> results = new ConcurrentHashMap<>();
    /** By how much the download and install progress rise per request. */
    volatile int progressStep = 100;
    /** The param of each act_apkRequestAudio/act_apkGetUpgStatus request, in arrival order. */
    final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private final Map<String, Integer> progress = new ConcurrentHashMap<>();
    private final String instanceName;
    private HttpServer http;
    private MulticastSocket mdnsIn;
    private MulticastSocket mdnsOut;
    private volatile boolean running;

    FakeSpeaker(String instanceName) {
        this.instanceName = instanceName;
    }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(ADDRESS, 9090), 0);
        http.createContext("/action/", this::answerHttp);
        http.start();

        NetworkInterface lo = NetworkInterface.getByName("lo");
        InetAddress group = InetAddress.getByName("224.0.0.251");
        mdnsIn = new MulticastSocket(5353);
        mdnsIn.setSoTimeout(200);
        mdnsIn.joinGroup(new InetSocketAddress(group, 5353), lo);
        mdnsOut = new MulticastSocket(new InetSocketAddress(ADDRESS, 0));
        mdnsOut.setNetworkInterface(lo);
        running = true;
        Thread responder = new Thread(() -> answerMdns(group), "FakeSpeakerMdns");
        responder.setDaemon(true);
        responder.start();
    }

    void stop() {
        running = false;
        if (http != null) http.stop(0);
        if (mdnsIn != null) mdnsIn.close();
        if (mdnsOut != null) mdnsOut.close();
    }

    /** The URIs requested, in order. */
    List<String> uris() {
        List<String> uris = new ArrayList<>();
        for (JSONObject request : requests) uris.add(request.optString("URI"));
        return uris;
    }

    /** The last request for uri, or null. */
    JSONObject last(String uri) {
        JSONObject found = null;
        for (JSONObject request : requests) if (uri.equals(request.optString("URI"))) found = request;
        return found;
    }

    /** VALUE of the last request for uri (an array as its JSON text), or null. */
    String value(String uri) {
        JSONObject request = last(uri);
        JSONObject data = request == null ? null : request.optJSONObject("DATA_STR");
        return data == null || !data.has("VALUE") ? null : data.opt("VALUE").toString();
    }

    private void answerHttp(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("act_getConnectID")) {
                reply = "{\"connectID\":\"c0ffee01\"}";
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                JSONObject request = new JSONObject(URLDecoder.decode(query.substring("param=".length()), "UTF-8"));
                requests.add(request);
                String uri = request.optString("URI");
                String result = results.containsKey(uri) ? results.get(uri) : "OK";
                if (path.endsWith("act_apkGetUpgStatus")) {
                    Object value = values.containsKey(uri) ? values.get(uri) : String.valueOf(nextProgress(uri));
                    reply = new JSONObject().put("Response", new JSONObject()
                            .put("RES_RESULT", result.toLowerCase()).put("RES_VALUE", value)).toString();
                } else {
                    JSONObject data = request.optJSONObject("DATA_STR");
                    Object value = values.get(uri);
                    if (value == null && data != null && data.has("VALUE")) value = data.get("VALUE");
                    if (value == null) value = DOWNLOAD_STATUS.equals(uri) ? String.valueOf(nextProgress(uri)) : "no";
                    JSONObject dataStr = new JSONObject()
                            .put("RES_RESULT", result)
                            .put("RES_STATUS", new JSONObject().put("RES_RESULT", result).put("DESCRIPTION", ""))
                            .put("RES_ITEMS", new JSONObject().put("RES_VALUE", value));
                    reply = new JSONObject().put("Response", new JSONObject().put("DATA_STR", dataStr)).toString();
                }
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

    private int nextProgress(String uri) {
        return progress.merge(uri, progressStep, (now, step) -> Math.min(100, now + step));
    }

    private void answerMdns(InetAddress group) {
        byte[] buffer = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mdnsIn.receive(packet);
                boolean query = (buffer[2] & 0x80) == 0;
                String service = query && packet.getLength() > 12 ? questionName(buffer, packet.getLength()) : "";
                if (service.startsWith("_PHL_SPK_")) {
                    byte[] answer = ptrAnswer(service);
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
    private byte[] ptrAnswer(String service) throws IOException {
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
