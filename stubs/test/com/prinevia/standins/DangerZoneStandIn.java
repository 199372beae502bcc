// Stands in for the danger-zone server (the host behind UrlConfig "STAT_DANGERZONE_URL"), which can't be had: answers
// the region request of DangerZoneFetchTask (<base>grid/?lat1=&lon1=&lat2=&lon2=&mode=) with the Wi-Fi points of its own
// data file (src/test/resources/com/prinevia/standins/dangerzone-points.json) that lie inside the two corners, as the
// JSON array the task reads. Other requests get 404.
package com.prinevia.standins;

import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerZoneStandIn {

    private final HttpsServer server;

    /** The region requests answered, in order: their query parameters. */
    public final List<Map<String, String>> regionRequests = new CopyOnWriteArrayList<>();

    public DangerZoneStandIn() throws Exception {
        JSONArray points;
        try (InputStream in = DangerZoneStandIn.class.getResourceAsStream("dangerzone-points.json")) {
            points = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = LocalHttps.start();
        server.createContext("/dangerzone/grid/", exchange -> {
            Map<String, String> query = LocalHttps.params(exchange);
            try {
                double lat1 = Double.parseDouble(query.get("lat1"));
                double lon1 = Double.parseDouble(query.get("lon1"));
                double lat2 = Double.parseDouble(query.get("lat2"));
                double lon2 = Double.parseDouble(query.get("lon2"));
                JSONArray inside = new JSONArray();
                for (int i = 0; i < points.length(); i++) {
                    JSONObject point = points.getJSONObject(i);
                    double lat = point.getDouble("gpsLatitude");
                    double lon = point.getDouble("gpsLongitude");
                    if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                            && lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2)) {
                        inside.put(point);
                    }
                }
                regionRequests.add(query);
                LocalHttps.send(exchange, 200, inside.toString());
            } catch (Exception e) {
                LocalHttps.send(exchange, 400, "{\"message\":\"lat1, lon1, lat2 and lon2 are required\"}");
            }
        });
    }

    /** The base address the app's setting takes; the task appends "grid/?..." to it. */
    public String url() {
        return LocalHttps.baseUrl(server) + "/dangerzone/";
    }

    public void stop() {
        server.stop(0);
    }
}
