package com.zaltatra.laserlightsimulator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a URL's body as text for TimeService.
 */
public class ConnectionUtil {

    /**
     * Returns the body of a GET, or null when the reply is not 200. A failed connection raises
     * CustomException.
     */
    public static String getData(String url) throws CustomException {
        try {
            // A malformed URL is also an IOException, so it too ends as CustomException.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
                // Decoded as UTF-8 whatever charset the reply names.
                return body.toString("UTF-8");
            } finally {
                // Also runs after the early null return and after a failed read.
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new CustomException(e.toString());
        }
    }
}
