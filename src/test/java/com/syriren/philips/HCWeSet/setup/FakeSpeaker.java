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
import java.util.List;

/**
 * A loopback stand-in for a speaker, for tests: its HTTP API on 127.0.0.2:9090 (connect ID, and
 * act_apkRequestAudio answered by echoing VALUE) and an mDNS responder on "lo" that answers the
 * ALRDY PTR query from 127.0.0.2 with one instance name.
 */
public class FakeSpeaker {
    static final String ADDRESS = "127.0.0.2";
    private static final String ALRDY = "_PHL_SPK_ALRDY_SEP._tcp.local";
    private static final String CONNECT_AP_URI = "/audio_feature/wifi_setting/connect_ap";

    /** VALUE of the last connect_ap request, or null. */
    volatile List<String> connectAp = null;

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

    private void answerHttp(HttpExchange exchange) throws IOException {
        String reply;
        try {
            if (exchange.getRequestURI().getPath().endsWith("act_getConnectID")) {
                reply = "{\"connectID\":\"c0ffee01\"}";
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                JSONObject request = new JSONObject(URLDecoder.decode(query.substring("param=".length()), "UTF-8"));
                JSONObject data = request.optJSONObject("DATA_STR");
                Object value = data != null && data.has("VALUE") ? data.get("VALUE") : "no";
                if (CONNECT_AP_URI.equals(request.optString("URI")) && value instanceof JSONArray) {
                    List<String> got = new ArrayList<>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) got.add(((JSONArray) value).getString(i));
                    connectAp = got;
                }
                JSONObject dataStr = new JSONObject()
                        .put("RES_RESULT", "OK")
                        .put("RES_STATUS", new JSONObject().put("RES_RESULT", "OK").put("DESCRIPTION", ""))
                        .put("RES_ITEMS", new JSONObject().put("RES_VALUE", value));
                reply = new JSONObject().put("Response", new JSONObject().put("DATA_STR", dataStr)).toString();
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

    private void answerMdns(InetAddress group) {
        byte[] buffer = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mdnsIn.receive(packet);
                boolean query = (buffer[2] & 0x80) == 0;
                String text = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                if (query && text.contains("_PHL_SPK_ALRDY_SEP")) {
                    byte[] answer = ptrAnswer();
                    mdnsOut.send(new DatagramPacket(answer, answer.length, group, 5353));
                }
            } catch (SocketTimeoutException e) {
                // check running again
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A response with one PTR record: ALRDY -> instanceName.ALRDY. */
    private byte[] ptrAnswer() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(0x8400);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(0);
        writeName(out, ALRDY);
        out.writeShort(12);
        out.writeShort(1);
        out.writeInt(120);
        ByteArrayOutputStream rdata = new ByteArrayOutputStream();
        writeName(new DataOutputStream(rdata), instanceName + "." + ALRDY);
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
