/*
 * Stand-in for the device's HTTP stack as the Facebook SDK meets it: the SDK opens every Graph
 * connection in chunked streaming mode, which Android's stack ignores for a GET and the JDK's
 * (Robolectric's) refuses. Registered for every test in robolectric.properties.
 */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
public class ShadowGraphRequest {

    /** The SDK's connection, without the chunked mode (a POST body is then sent whole). */
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        // Unlike the SDK's own method, this also sets no User-Agent or Accept-Language header on
        // the connection.
        return (HttpURLConnection) url.openConnection();
    }
}
