/*
 * Fetches a URL with an HTTP GET and returns the response body as one string, or null when any
 * step fails.
 */
package com.navercorp.pinpoint.bootstrap.microservice.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGet {

    public static String httpGet(String strUrl, int connectionTimeout, int readTimeout) {
        BufferedReader in = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Alibaba Cloud One Agent");
            // Both timeouts are in milliseconds, and zero means wait without limit.
            con.setConnectTimeout(connectionTimeout);
            con.setReadTimeout(readTimeout);

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));

            String inputLine;
            StringBuilder content = new StringBuilder();
            // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            return content.toString();
        } catch (Exception e) {
            // A bad URL, a timeout or an error status all end here as null, while an empty body
            // returns "".
            return null;
        } finally {
            // Closing the reader closes the connection's stream, and an error from close is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
