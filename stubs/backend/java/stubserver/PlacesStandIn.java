/*
 * Stands in for Google's Place Details web service
 * (maps.googleapis.com/maps/api/place/details/json?placeid=...&key=...), answered from the places
 * in stubs/places.json, the same file the place-picker stand-in offers.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static stubserver.Json.*;

class PlacesStandIn {

    private JsonArray places;

    /** stubs.places (a file), else /places.json on the class path, else stubs/places.json. */
    private synchronized JsonArray places() {
        if (places == null) {
            String file = System.getProperty("stubs.places");
            InputStream in = null;
            try {
                if (file != null) {
                    in = new FileInputStream(file);
                } else {
                    in = PlacesStandIn.class.getResourceAsStream("/places.json");
                    if (in == null) {
                        in = new FileInputStream("stubs/places.json");
                    }
                }
                places = Json.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read places.json: " + e, e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
        return places;
    }

    Http.Reply handle(Http.Request r) {
        if (!r.path.endsWith("/place/details/json")) {
            return Http.Reply.json(404, obj("status", "INVALID_REQUEST", "error_message", "Unknown service " + r.path));
        }
        String key = r.query.get("key");
        // Any non-empty key is accepted here, unlike Google's service, which answers
        // REQUEST_DENIED for a key it does not accept.
        if (key == null || key.isEmpty()) {
            return Http.Reply.json(obj("html_attributions", new JsonArray(), "status", "REQUEST_DENIED",
                    "error_message", "You must use an API key to authenticate each request."));
        }
        String id = r.query.containsKey("placeid") ? r.query.get("placeid") : r.query.get("place_id");
        if (id == null || id.isEmpty()) {
            return Http.Reply.json(obj("html_attributions", new JsonArray(), "status", "INVALID_REQUEST"));
        }
        for (JsonElement e : places()) {
            JsonObject p = e.getAsJsonObject();
            if (id.equals(str(p, "place_id"))) {
                // Only these fields come back, and the fields parameter is never read; Google's
                // Place Details result also carries others, such as types and a viewport.
                JsonObject result = obj("place_id", id, "name", str(p, "name"),
                        "formatted_address", str(p, "formatted_address"),
                        "geometry", obj("location", obj("lat", num(p, "lat"), "lng", num(p, "lng"))),
                        "address_components", array(p, "address_components"));
                return Http.Reply.json(obj("html_attributions", new JsonArray(), "result", result, "status", "OK"));
            }
        }
        return Http.Reply.json(obj("html_attributions", new JsonArray(), "status", "NOT_FOUND"));
    }
}
