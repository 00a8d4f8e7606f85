/*
 * Builds an HTTP request from a verb, URL, headers and form parameters and sends it synchronously
 * over HttpURLConnection with no timeouts set; any IOException comes back as the unchecked a_2,
 * and an error status comes back as a g rather than as an exception.
 */
package org.a.d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the OAuth client library's OAuthRequest over HttpURLConnection:
 * a request with verb, URL, headers and form parameters; LY = send.
 */
public class b {
    private final j verb;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> bodyParams = new LinkedHashMap<>();

    public b(j verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public g LY() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(verb.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (verb == j.POST) {
                byte[] body = formBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new g(code, in == null ? null : read(in));
        } catch (IOException e) {
            throw new org.a.b.a_2("request to " + url + " failed", e);
        }
    }

    private String formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : bodyParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
