package standin.platform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stand-in plumbing (no product counterpart): how the recorder and session SDK stand-ins reach the
 * stand-in platform at the address the app hands them. GET {@code /sdk/<call>?k=v...}, answer JSON.
 */
public final class PlatformClient {

    private PlatformClient() {
    }

    /**
     * Returns the answer, or null when the address is empty or cannot be reached or does not answer.
     */
    public static JSONObject call(String ip, int port, String call, Object... keyValues) {
        if (ip == null || ip.isEmpty() || port <= 0) {
            return null;
        }
        try {
            StringBuilder url = new StringBuilder("http://").append(ip).append(':').append(port).append("/sdk/").append(call);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
