package com.zaltatra.laserlightsimulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
                reader.close();
                return body.toString();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new CustomException(e.toString());
        }
    }
}
