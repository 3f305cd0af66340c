package com.live.taptv.utils.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's API requests: form-encoded HTTP POSTs run off the main thread, and each answer
 * reaches its ResultCallback on the main thread.
 */
public class NetworkManager {

    private static final int TIMEOUT_MS = 15000;

    private static NetworkManager instance;

    private ExecutorService executor = Executors.newCachedThreadPool();

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Posts params to url. The callback gets (true, body) on HTTP 200 with a JSON object body,
     * (false, null) on any other status or a body that does not parse, and (null, null) when the
     * connection cannot be made. tag names the request in the log.
     */
    public void postRequest(final String tag, final String url, final Map<String, String> params, final ResultCallback<JSONObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.connect();
                } catch (IOException e) {
                    Log.d("NetworkManager", tag + ": no connection: " + e);
                    deliver(callback, null, null);
                    return;
                }

                Boolean isSuccess = false;
                JSONObject result = null;
                try {
                    OutputStream out = connection.getOutputStream();
                    out.write(encodeForm(params).getBytes("UTF-8"));
                    out.close();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = new JSONObject(readBody(connection.getInputStream()));
                        isSuccess = true;
                    } else {
                        Log.d("NetworkManager", tag + ": HTTP " + connection.getResponseCode());
                    }
                } catch (IOException | JSONException e) {
                    Log.d("NetworkManager", tag + ": " + e);
                    result = null;
                } finally {
                    connection.disconnect();
                }
                deliver(callback, isSuccess, result);
            }
        });
    }

    private static void deliver(final ResultCallback<JSONObject> callback, final Boolean isSuccess, final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(isSuccess, result);
            }
        });
    }

    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
