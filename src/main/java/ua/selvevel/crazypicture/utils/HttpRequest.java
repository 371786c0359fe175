/*
 * Performs blocking requests with HttpURLConnection and returns the status and body as one
 * str_http_response. POST assembles the whole multipart body in memory, then streams it in
 * 4096-byte chunks so Progress can follow the upload; GET only reads. Both go through open for the
 * timeouts and read for the answer, which decodes the body as UTF-8.
 */
package ua.selvevel.crazypicture.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ua.selvevel.crazypicture.struct.str_http_params;
import ua.selvevel.crazypicture.struct.str_http_response;

/**
 * Blocking HTTP calls. POST sends its fields as multipart form data, so TYPE_FILE fields go as
 * files. A call that reaches no server answers code 0.
 */
public class HttpRequest {

    public interface Progress {
        void onProgress(int progress, int total);
    }

    /**
     * Separates the parts and, followed by "--", ends the body; it is declared in the Content-Type
     * header too.
     */
    private static final String BOUNDARY = "----MemesFormBoundary";
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Fields with a null value are left out. progress, when given, hears the bytes sent.
     */
    public str_http_response POST(String url, ArrayList<str_http_params> params, Progress progress) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (str_http_params param : params) {
                // Skipped fields add nothing to the body, not even a boundary line.
                if (param.getValue() == null)
                    continue;
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"";
                if (param.getType() == str_http_params.TYPE_FILE) {
                    // The field's name is also sent as its file name, and its value must be a
                    // byte[].
                    body.write((head + "; filename=\"" + param.getName() + "\"\r\nContent-Type: " + param.getContentType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    body.write((byte[]) param.getValue());
                } else {
                    body.write((head + "\r\n\r\n" + param.getValue()).getBytes(StandardCharsets.UTF_8));
                }
                // CRLF closes each part before the next boundary.
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] data = body.toByteArray();

            HttpURLConnection connection = open(url);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // With the exact length declared, HttpURLConnection streams the body instead of
            // buffering it again.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            // Chunks of 4096 bytes: a 10000-byte body goes as 4096, 4096 and 1808, and progress
            // hears 4096, 8192 and 10000 of 10000.
            for (int sent = 0; sent < data.length; sent += 4096) {
                int size = Math.min(4096, data.length - sent);
                out.write(data, sent, size);
                if (progress != null)
                    progress.onProgress(sent + size, data.length);
            }
            out.close();
            // The answer is read without progress, which for POST counts only bytes sent.
            return read(connection, null);
        } catch (IOException e) {
            return new str_http_response(0, null);
        }
    }

    /**
     * progress, when given, hears the bytes received.
     */
    public str_http_response GET(String url, Progress progress) {
        try {
            return read(open(url), progress);
        } catch (IOException e) {
            return new str_http_response(0, null);
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private str_http_response read(HttpURLConnection connection, Progress progress) throws IOException {
        int code = connection.getResponseCode();
        // From 400 on the body comes on the error stream, where getInputStream would throw.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // The error stream can be null, which leaves an empty body.
        while (in != null && (read = in.read(buffer)) != -1) {
            data.write(buffer, 0, read);
            if (progress != null)
                progress.onProgress(data.size(), connection.getContentLength());
        }
        connection.disconnect();
        return new str_http_response(code, data.toString("UTF-8"));
    }
}
