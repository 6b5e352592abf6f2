// Stand-in for the geolocation web service that the app asks for the phone's country, not the
// real service: an HTTP server on a loopback address that answers {"country": ...} for the address
// a request comes from, from its table, or 404 for an address it does not know.
package geolocation;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class CountryLookupServer {
    private final HttpServer server;

    /** Starts answering on host (a 127.0.0.x address) at a free port. */
    public CountryLookupServer(String host, Map<String, String> countries) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 0), 0);
        server.createContext("/", exchange -> {
            String country = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            byte[] reply = (country == null ? "{}" : "{\"country\":\"" + country + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(country == null ? 404 : 200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
    }

    /** The URL to set as the app's country lookup. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
