/*
 * request() calls onStart on the calling thread and queues the exchange on the single worker
 * thread, where send() does the HTTP transfer and the envelope is parsed. It then posts onSuccess
 * or onFail back through a main-looper Handler. post() always passes a Parameter, so it always
 * sends a POST body; get() passes null and sends none. A process-wide CookieManager, installed by
 * the constructor, carries the session cookie across connections.
 */
package com.galmetra.qmsd.common.network;

import android.os.Handler;
import android.os.Looper;

import com.galmetra.qmsd.config.NetworkInterfaceMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the backend at the base URL + the method's name, off the main thread. Every
 * reply is the envelope {"code":0,"msg":"...","data":payload}: code 0 hands the payload on to
 * onSuccess, any other code, or no reply, goes to onFail. Requests are sent one at a time, in the
 * order they are made.
 */
public class NetworkUtil {

    public static final String DEFAULT_BASE_URL = "https://api.moneyapp.example/";

    private static NetworkUtil instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String baseUrl = DEFAULT_BASE_URL;

    private NetworkUtil() {
        // Keeps the backend's session cookie between requests.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Synchronized so concurrent first calls still create one instance, and the cookie setup runs
     * once.
     */
    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    /**
     * The API setting: where the backend lives, ending in '/'.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void post(NetworkInterfaceMethod method, Parameter parameter, NetworkCallBack callBack) {
        // A null parameter becomes an empty one, so send still takes the POST branch; e.g. post(m,
        // null, cb) sends a POST with an empty body.
        request(method, parameter == null ? new Parameter() : parameter, callBack);
    }

    public void get(NetworkInterfaceMethod method, NetworkCallBack callBack) {
        // Null makes send skip the body, leaving the connection's default GET method.
        request(method, null, callBack);
    }

    private void request(final NetworkInterfaceMethod method, final Parameter parameter, final NetworkCallBack callBack) {
        callBack.onStart();
        // The URL is fixed here, on the calling thread, so a later setBaseUrl affects only
        // requests made after it.
        final String url = baseUrl + method.getMethodName();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkStatus failure = null;
                String payload = null;
                try {
                    JSONObject reply = new JSONObject(send(url, parameter));
                    // A reply without "code" counts as a failure: {"msg":"x"} becomes
                    // NetworkStatus(-1, "x").
                    int code = reply.optInt("code", NetworkStatus.CODE_NETWORK);
                    if (code == 0) {
                        // An object or array payload arrives as its JSON text and a string as its
                        // raw text; a missing or JSON-null data arrives as "null".
                        payload = String.valueOf(reply.opt("data"));
                    } else {
                        failure = new NetworkStatus(code, reply.optString("msg", "请求失败"));
                    }
                } catch (IOException | JSONException e) {
                    failure = new NetworkStatus(NetworkStatus.CODE_NETWORK, "网络连接失败，请稍后重试");
                }
                // Copied into finals because the anonymous Runnable may only capture final locals,
                // and both were assigned in branches.
                final NetworkStatus status = failure;
                final String result = payload;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == null) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFail(status);
                        }
                    }
                });
            }
        });
    }

    private String send(String url, Parameter parameter) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and each read may wait up to 15 s before failing with an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (parameter != null) {
                byte[] body = parameter.encode().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Any status other than 200, including other 2xx codes, is thrown as an IOException,
            // so its body is never read and it reaches onFail as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs after success and after any exception, so the connection is released either
            // way.
            connection.disconnect();
        }
    }
}
