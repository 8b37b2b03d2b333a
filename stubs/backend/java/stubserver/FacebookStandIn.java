/*
 * Stands in for Facebook's Graph API (graph.facebook.com) for signing in: /me (with or without a
 * version prefix) answers the user that owns the access token, with the fields asked for; a
 * user's /picture is a small image. Users exist only after a test registers them with
 * StubServer.facebook().addUser(token, id, name, email).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.Json.obj;

public class FacebookStandIn {

    public static class User {
        public final String id;
        public final String name;
        public final String email;

        User(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private final Map<String, User> byToken = new LinkedHashMap<>();

    public synchronized void addUser(String accessToken, String id, String name, String email) {
        byToken.put(accessToken, new User(id, name, email));
    }

    synchronized void reset() {
        byToken.clear();
    }

    private static String token(Http.Request r) {
        String token = r.query.get("access_token");
        if (token == null && "POST".equals(r.method)) {
            token = Http.form(r.bodyText()).get("access_token");
        }
        String auth = r.header("Authorization");
        if (token == null && auth != null && auth.contains(" ")) {
            token = auth.substring(auth.indexOf(' ') + 1).trim();
        }
        return token;
    }

    synchronized Http.Reply handle(Http.Request r) {
        String path = r.path.replaceFirst("^/v\\d+\\.\\d+", "");
        if (path.equals("/me") || path.equals("/me/")) {
            User user = byToken.get(token(r));
            if (user == null) {
                return Http.Reply.json(400, obj("error", obj("message", "Invalid OAuth access token.",
                        "type", "OAuthException", "code", 190)));
            }
            String fields = r.query.containsKey("fields") ? r.query.get("fields") : "id,name";
            JsonObject me = obj("id", user.id);
            for (String field : fields.split(",")) {
                if (field.trim().equals("name")) {
                    Json.put(me, "name", user.name);
                } else if (field.trim().equals("email")) {
                    Json.put(me, "email", user.email);
                }
            }
            return Http.Reply.json(me);
        }
        String[] seg = path.split("/");
        if (seg.length == 3 && seg[2].equals("picture")) {
            // The picture comes back here as PNG bytes with status 200, unlike the Graph API,
            // which by default answers /{id}/picture with a 302 redirect to the image.
            return new Http.Reply(200, "image/png", picture(seg[1]));
        }
        // Other SDK calls (app settings, events) get a plain answer naming their object.
        return Http.Reply.json("POST".equals(r.method) ? obj("success", true) : obj("id", seg.length > 1 ? seg[1] : ""));
    }

    /** A one-colour square, its colour taken from the user id. */
    static byte[] picture(String id) {
        int rgb = 0x404040 | (id.hashCode() & 0xBFBFBF);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
