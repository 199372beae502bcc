// Stands in for the locator service: answers an e-mail domain (the POST body) with the tenant, cloud address and
// sign-in method its own data file (src/test/resources/com/prinevia/standins/locator-domains.json) holds for it, or
// 404 for a domain it does not know. "{provider}" in the data is the address of the identity provider it names.
package com.prinevia.standins;

import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class LocatorStandIn {

    private final HttpsServer server;

    public LocatorStandIn(String providerUrl) throws Exception {
        JSONObject domains;
        try (InputStream in = LocatorStandIn.class.getResourceAsStream("locator-domains.json")) {
            domains = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = LocalHttps.start();
        server.createContext("/", exchange -> {
            String domain = LocalHttps.body(exchange).trim();
            JSONObject entry = domains.optJSONObject(domain);
            if (entry == null) {
                LocalHttps.send(exchange, 404, "{\"message\":\"Unknown domain\"}");
            } else {
                LocalHttps.send(exchange, 200, entry.toString().replace("{provider}", providerUrl));
            }
        });
    }

    public String url() {
        return LocalHttps.baseUrl(server) + "/locate";
    }

    public void stop() {
        server.stop(0);
    }
}
