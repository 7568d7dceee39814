/*
 * Stand-in for the app's backend server, which can't be had here: a local HTTP server on
 * 127.0.0.1 (okhttp's MockWebServer) that answers each method of NetworkInterfaceMethod in the
 * app's envelope {"code":0,"msg":"ok","data":...}, with the payload in stubs/server/data/<method
 * name with '/' as '_'>.json unless reply or fail set another, and records the fields of each
 * request.
 */
package com.galmetra.qmsd.backend;

import com.galmetra.qmsd.config.NetworkInterfaceMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();

    private final Map<String, String> replies = new ConcurrentHashMap<>();

    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();

    public BackendServer() {
        server.setDispatcher(this);
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL for the app's API setting. */
    public String start() throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Answers the method with this payload JSON from now on. */
    public void reply(NetworkInterfaceMethod method, String data) {
        replies.put(method.getMethodName(), "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    /** Answers the method with this failure from now on. */
    public void fail(NetworkInterfaceMethod method, int code, String message) {
        replies.put(method.getMethodName(), "{\"code\":" + code + ",\"msg\":\"" + message + "\"}");
    }

    /** The fields of the last request to the method, or null when none came. */
    public Map<String, String> lastRequest(NetworkInterfaceMethod method) {
        return lastRequests.get(method.getMethodName());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String name = request.getRequestUrl().encodedPath().substring(1);
        lastRequests.put(name, fields(request.getBody().readUtf8()));
        String reply = replies.get(name);
        if (reply == null) {
            reply = data(name);
        }
        if (reply == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply);
    }

    private static String data(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name.replace('/', '_') + ".json")) {
            if (in == null) {
                return null;
            }
            return "{\"code\":0,\"msg\":\"ok\",\"data\":" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "}";
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    String[] keyValue = pair.split("=", 2);
                    fields.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
