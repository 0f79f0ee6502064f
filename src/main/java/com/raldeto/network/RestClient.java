/*
 * Each instance makes exactly one request. The constructor starts a thread that runs request,
 * which connects, reads the whole body, and sorts the outcome into one Result. deliver then posts
 * that outcome to the main looper. There the cancelled flag is checked and one of the four
 * abstract callbacks is called. If the client is built on the main thread, no callback can run
 * before the subclass constructor has finished, because the posted work waits for the main looper.
 */
package com.raldeto.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request to baseUrl + url as soon as it is built, off the main thread. The result
 * comes back on the main thread: the reply parsed by Gson into T through onSuccess, or, when no
 * class is given, the reply as a JSONObject through jsonSuccess. onError gets an empty message when
 * the server can't be reached and a non-empty one for any other failure. A 401 or 403 reply goes to
 * onAuthentication. After cancel no callback runs.
 */
public abstract class RestClient<T> {

    /**
     * In milliseconds. The limit is applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread built the
     * client.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Class<T> type;
    /**
     * volatile, so a cancel made on one thread is seen by the posted runnable on the main thread.
     */
    private volatile boolean cancelled;

    public RestClient(Context context, String baseUrl, String url, Class<T> type) {
        this.type = type;
        // The two parts are joined as they are. No slash is added between them.
        final String address = baseUrl + url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(address);
            }
        }).start();
    }

    public RestClient(Context context, String baseUrl, String url) {
        // A null class sends a successful reply down the JSONObject path.
        this(context, baseUrl, url, null);
    }

    public abstract void onSuccess(Object response);

    public abstract void jsonSuccess(JSONObject response);

    public abstract void onError(String message);

    public abstract void onAuthentication(String message);

    public void cancel() {
        cancelled = true;
    }

    private void request(String address) {
        String body;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try {
                code = connection.getResponseCode();
                // Codes of 400 and above come through the error stream, which may be null. A
                // missing body becomes "".
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : read(in);
            } finally {
                // The connection is released even when reading the body throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException ends here with the empty message. That covers a failed connect, a
            // timeout, and a read that breaks after the reply began.
            deliver(Result.ERROR, "");
            return;
        }
        // 401 and 403 are checked before the general 300-and-up branch. For example, a 403 with an
        // empty body reports "HTTP 403".
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
            deliver(Result.AUTHENTICATION, body.isEmpty() ? "HTTP " + code : body);
        } else if (code >= 300) {
            // Every other code of 300 or more drops its body. A 500, for example, reports just
            // "HTTP 500".
            deliver(Result.ERROR, "HTTP " + code);
        } else {
            try {
                if (type != null) {
                    T parsed = new Gson().fromJson(body, type);
                    // Gson gives null for an empty body. That becomes an error, not a null
                    // success.
                    deliver(parsed == null ? Result.ERROR : Result.SUCCESS, parsed == null ? "Empty reply" : parsed);
                } else {
                    deliver(Result.JSON, new JSONObject(body));
                }
            } catch (Exception e) {
                deliver(Result.ERROR, "Unreadable reply: " + e.getMessage());
            }
        }
    }

    /**
     * cancelled is read when the runnable runs, not when it is posted. So a cancel that lands
     * after the reply arrives still stops the callback.
     */
    private void deliver(final Result result, final Object value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                switch (result) {
                    case SUCCESS:
                        onSuccess(value);
                        break;
                    case JSON:
                        // The casts hold because JSON is always posted with a JSONObject, and
                        // AUTHENTICATION and ERROR always with a String.
                        jsonSuccess((JSONObject) value);
                        break;
                    case AUTHENTICATION:
                        onAuthentication((String) value);
                        break;
                    default:
                        onError((String) value);
                }
            }
        });
    }

    /**
     * Reads in 8192-byte chunks until the stream ends. The bytes are then decoded as UTF-8,
     * whatever charset the reply declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private enum Result {
        SUCCESS, JSON, AUTHENTICATION, ERROR
    }
}
