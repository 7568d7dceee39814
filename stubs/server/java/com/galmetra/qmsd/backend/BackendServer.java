/*
 * Stand-in for the app's backend server, which can't be had here: a local HTTP server on
 * 127.0.0.1 (okhttp's MockWebServer) that answers each method of NetworkInterfaceMethod in the
 * app's envelope {"code":0,"msg":"ok","data":...} or {"code":<failure>,"msg":...}. It keeps the
 * accounts (the seed ones in stubs/server/data/accounts.json and those signed up), captchas, SMS
 * codes, sessions (a cookie), uploaded avatars and ZhiMa bizNos, and computes each answer from the
 * request and the session's user. Only the server's own content (banners, loan messages, products)
 * is the JSON in stubs/server/data/<method name with '/' as '_'>.json. A test may set another
 * answer for a method with reply or fail; the fields of each request are recorded.
 */
package com.galmetra.qmsd.backend;

import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Dispatches every request on the server's threads; replies and lastRequests are concurrent maps
 * read without the lock, while the account, session, captcha, SMS, avatar and bizNo maps and
 * serial are only touched inside synchronized(this) or a synchronized method.
 */
public class BackendServer extends Dispatcher {

    private static final Gson GSON = new Gson();

    private static final String SESSION_COOKIE = "SESSION";

    /** What a new account has: no profile, all auth states 0, no cards and no loan. */
    private static final String NEW_ACCOUNT = "{\"avatar\":\"\",\"zmf\":\"\",\"balance\":0,\"limit\":0,\"qq\":\"\",\"weChat\":\"\","
            + "\"authState\":{},\"bankCards\":[],\"paybackInfo\":{\"paybackSum\":0,\"dateLimit\":\"\",\"totalSum\":0,"
            + "\"paybackOverPeriods\":0,\"totalPeriods\":0,\"paybackItemList\":[]}}";

    /** The captcha's digits, 3 x 5 pixels each, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /**
     * Value written into each of the three ZhiMa auth keys once auth/zhimaResult accepts a bizNo.
     */
    private static final int AUTH_SUCCESS = 3;

    private final MockWebServer server = new MockWebServer();

    private final SecureRandom random = new SecureRandom();

    /**
     * Whole envelopes by method name, set by reply or fail, that answer ahead of any computed
     * answer.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    /**
     * Decoded form fields of each method's newest request, stored before any override or failure
     * is answered.
     */
    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();

    /**
     * Taken from the seed file and added unchanged to every sign-in and sign-up answer.
     */
    private final JsonObject feeOfPay;

    /** Accounts by phone. */
    private final Map<String, JsonObject> accounts = new HashMap<>();

    /** The phone of each session's user, by the session cookie. */
    private final Map<String, String> sessions = new HashMap<>();

    /**
     * Captcha code by the uuid the app sent; an entry is removed as soon as registerVfCode checks
     * it, so each image can be tried once.
     */
    private final Map<String, String> captchas = new HashMap<>();

    /**
     * Pending SMS code by phone, replaced by each new registerVfCode and removed by a successful
     * signUp.
     */
    private final Map<String, String> smsCodes = new HashMap<>();

    /** Uploaded avatars by file name. */
    private final Map<String, byte[]> avatars = new HashMap<>();

    /** The user each ZhiMa bizNo was issued to, by bizNo. */
    private final Map<String, String> bizNos = new HashMap<>();

    /**
     * Uuid of the newest captcha image, so lastCaptcha can read its code without the test knowing
     * the uuid.
     */
    private String lastCaptchaUuid;

    /**
     * One counter shared by avatar file names, bizNos and trade numbers, so their suffixes keep
     * rising across all three.
     */
    private int serial;

    public BackendServer() {
        server.setDispatcher(this);
        // The seed resource holds both feeOfPay and the accounts array; each account is keyed by
        // its "phone" value.
        JsonObject seed = GSON.fromJson(data("accounts"), JsonObject.class);
        feeOfPay = seed.getAsJsonObject("feeOfPay");
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("phone").getAsString(), account.getAsJsonObject());
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL for the app's API setting. */
    public String start() throws IOException {
        // Port 0 lets the system choose a free port, and server.url then reports the one it chose.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Answers the method with this payload JSON from now on. */
    public void reply(NetworkInterfaceMethod method, String data) {
        // The payload is inserted as raw JSON, so a string payload must carry its own quotes.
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

    /** The code of the newest captcha image until it is checked, as the user reads it on the screen. */
    public synchronized String lastCaptcha() {
        // Gives null when no image has been drawn yet or once registerVfCode has consumed the
        // newest one.
        return captchas.get(lastCaptchaUuid);
    }

    /** The SMS code last sent to the phone, as the user reads it on the phone. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        // For "/user/signIn" the name is "user/signIn", the same string NetworkInterfaceMethod's
        // getMethodName gives for the override maps.
        String name = url.encodedPath().substring(1);
        String body = request.getBody().readUtf8();
        // Form fields come from the query string only when the body is empty, so a GET with
        // parameters is read the same way as a POST form.
        Map<String, String> fields = fields(body.isEmpty() && url.encodedQuery() != null ? url.encodedQuery() : body);
        lastRequests.put(name, fields);
        // An override skips everything below, including the session cookie that a computed signIn
        // or signUp would set.
        String reply = replies.get(name);
        if (reply != null) {
            return json(reply);
        }
        // All the unsynchronized maps are read and written from here on, so concurrent requests
        // see each account change whole.
        synchronized (this) {
            if (name.equals("user/imgVfCode")) {
                return captcha(fields.get("imgVfCodeUUID"));
            }
            // Serves bytes stored by user/update; an unknown avatar name falls through and ends in
            // a 404.
            byte[] avatar = name.startsWith("avatar/") ? avatars.get(name.substring("avatar/".length())) : null;
            if (avatar != null) {
                // The content type comes from the text after the first dot, so
                // "avatar/u1001-2.jpeg" is served as image/jpeg.
                return new MockResponse().setHeader("Content-Type", "image/" + name.substring(name.indexOf('.') + 1))
                        .setBody(new Buffer().write(avatar));
            }
            try {
                // With no cookie or an unknown session both lookups give null, and the user
                // methods then refuse with 401.
                String answer = answer(name, fields, accounts.get(sessions.get(session(request))));
                if (answer == null) {
                    return new MockResponse().setResponseCode(404);
                }
                MockResponse response = json("{\"code\":0,\"msg\":\"ok\",\"data\":" + answer + "}");
                // The cookie is set only after answer returned without Refused, so a failed
                // sign-in leaves any earlier session as it was.
                if (name.equals("user/signUp") || name.equals("user/signIn")) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, fields.get("phone"));
                    response.addHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
                }
                return response;
            } catch (Refused refused) {
                // The message goes through Gson so quotes or non-ASCII text stay valid JSON in the
                // envelope.
                return json("{\"code\":" + refused.code + ",\"msg\":" + GSON.toJson(refused.getMessage()) + "}");
            }
        }
    }

    /** The payload that answers the method, null for no such method; throws Refused for a failure. */
    private String answer(String name, Map<String, String> fields, JsonObject account) {
        String phone = fields.get("phone");
        switch (name) {
            case "home/banners":
            case "home/loanMessages":
            case "product/list":
            case "product/otherList":
                // A missing data resource makes this null, which dispatch turns into a 404.
                return data(name);
            case "user/registerVfCode":
                // A present uuid with a non-null code consumes the captcha even when the guess is
                // wrong or the phone is already registered; the comparison ignores case.
                if (!fields.containsKey("imgVfCodeUUID") || fields.get("imgVfCode") == null
                        || !fields.get("imgVfCode").equalsIgnoreCase(captchas.remove(fields.get("imgVfCodeUUID")))) {
                    throw new Refused(1001, "图片验证码错误");
                }
                registerable(phone);
                // Always six digits, so a drawn 4217 is sent as "004217".
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return "{}";
            case "user/signUp":
                // Checked ahead of the SMS code, so a taken phone gets 1002 even when the code is
                // also wrong.
                registerable(phone);
                if (fields.get("vfcode") == null || !fields.get("vfcode").equals(smsCodes.get(phone))) {
                    throw new Refused(1003, "短信验证码错误");
                }
                smsCodes.remove(phone);
                account = GSON.fromJson(NEW_ACCOUNT, JsonObject.class);
                account.addProperty("phone", phone);
                account.addProperty("password", fields.get("password"));
                account.addProperty("parent_code", fields.get("parent_code"));
                // Ids continue from the number of accounts held, so with three accounts the new
                // one is "u1004".
                account.addProperty("userId", "u" + (1001 + accounts.size()));
                accounts.put(phone, account);
                return user(account);
            case "user/signIn":
                account = accounts.get(phone);
                if (account == null) {
                    throw new Refused(1004, "该手机号尚未注册");
                }
                if (!account.get("password").getAsString().equals(fields.get("password"))) {
                    throw new Refused(1005, "密码错误");
                }
                return user(account);
            case "user/authState":
            case "user/bankCards":
            case "loan/paybackInfo":
            case "user/update":
            case "auth/zhimaInit":
            case "auth/zhimaResult":
            case "pay/orderInfo":
                // Every method here needs the session's account; the same check guards all seven.
                if (account == null) {
                    throw new Refused(401, "请先登录");
                }
                return answerUser(name, fields, account);
            default:
                return null;
        }
    }

    /** The payload that answers a method of the signed-in user's own data. */
    private String answerUser(String name, Map<String, String> fields, JsonObject account) {
        String userId = account.get("userId").getAsString();
        switch (name) {
            case "user/authState":
                // Copied so that adding the profile keys to the answer leaves the stored authState
                // without them.
                JsonObject state = account.getAsJsonObject("authState").deepCopy();
                for (String key : new String[] {"phone", "qq", "weChat", "limit", "balance"}) {
                    state.add(key, account.get(key));
                }
                return state.toString();
            case "user/bankCards":
                JsonObject cards = new JsonObject();
                cards.add("list", account.get("bankCards"));
                return cards.toString();
            case "loan/paybackInfo":
                return account.get("paybackInfo").toString();
            case "user/update":
                String type = fields.get("imgtype");
                // Both the Base64 image and its type are required; a missing or empty one is
                // refused before the counter moves.
                if (fields.get("thumbnail_url") == null || fields.get("thumbnail_url").isEmpty() || type == null || type.isEmpty()) {
                    throw new Refused(1007, "头像上传失败");
                }
                // An imgtype of "JPG" becomes "jpg" and then "jpeg", giving a name such as
                // "u1001-3.jpeg".
                String file = userId + "-" + (++serial) + "." + type.toLowerCase().replace("jpg", "jpeg");
                avatars.put(file, Base64.getDecoder().decode(fields.get("thumbnail_url")));
                // The URL points back at this server, so the app's download lands in the avatar
                // branch of dispatch.
                account.addProperty("avatar", server.url("/avatar/" + file).toString());
                JsonObject avatar = new JsonObject();
                avatar.add("avatar", account.get("avatar"));
                return avatar.toString();
            case "auth/zhimaInit":
                account.addProperty("realName", fields.get("real_name"));
                account.addProperty("identityNo", fields.get("indentity_no"));
                // The bizNo is remembered with its user and never removed, so zhimaResult accepts
                // it again later.
                String bizNo = "ZM" + System.currentTimeMillis() + (++serial);
                bizNos.put(bizNo, userId);
                JsonObject init = new JsonObject();
                init.addProperty("bizNo", bizNo);
                init.addProperty("url", "https://zmopenapi.example/verify?biz_no=" + bizNo
                        + "&callback=" + URLEncoder.encode("qmsd://zmauth", StandardCharsets.UTF_8));
                return init.toString();
            case "auth/zhimaResult":
                // A bizNo issued to another user, or none in params, is refused, so one user
                // cannot complete another's check.
                if (!userId.equals(bizNos.get(fields.get("params")))) {
                    throw new Refused(1006, "认证未通过");
                }
                for (String key : new String[] {"sfzAuth", "zmAuth", "zmfAuth"}) {
                    account.getAsJsonObject("authState").addProperty(key, AUTH_SUCCESS);
                }
                return "{}";
            default:
                // Reached only for pay/orderInfo, the one method in answer's list without a case
                // above.
                return order(fields, account);
        }
    }

    /** pay/orderInfo: an order for the user's schedule item named by schedule_order_no. */
    private String order(Map<String, String> fields, JsonObject account) {
        JsonObject item = null;
        // Every item is scanned and the last one whose orderNo matches wins.
        for (JsonElement each : account.getAsJsonObject("paybackInfo").getAsJsonArray("paybackItemList")) {
            if (each.getAsJsonObject().get("orderNo").getAsString().equals(fields.get("schedule_order_no"))) {
                item = each.getAsJsonObject();
            }
        }
        if (item == null) {
            throw new Refused(1008, "订单不存在");
        }
        String tradeNo = "T" + System.currentTimeMillis() + (++serial);
        JsonObject order = new JsonObject();
        // total_fee is the item's needPayBackSum as text; type and code are echoed as sent, or
        // "null" when missing.
        order.addProperty("orderStr", "trade_no=" + tradeNo + "&total_fee=" + item.get("needPayBackSum").getAsString()
                + "&type=" + fields.get("type") + "&code=" + fields.get("code"));
        order.addProperty("appid", "wx0000000000000001");
        order.addProperty("partnerid", "1900000001");
        order.addProperty("prepayid", "wx" + tradeNo);
        order.addProperty("noncestr", new BigInteger(64, random).toString(16));
        order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        // Joined in this fixed order as "appid=...&noncestr=...&", with "package=Sign=WXPay" added
        // last before hashing.
        for (String key : new String[] {"appid", "noncestr", "partnerid", "prepayid", "timestamp"}) {
            signed.append(key).append('=').append(order.get(key).getAsString()).append('&');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signed.append("package=Sign=WXPay").toString()
                    .getBytes(StandardCharsets.UTF_8));
            // %032X keeps leading zeros, so the sign is always 32 upper-case hex digits.
            order.addProperty("sign", String.format("%032X", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return order.toString();
    }

    /** Refuses a phone that already has an account. */
    private void registerable(String phone) {
        if (accounts.containsKey(phone)) {
            throw new Refused(1002, "该手机号已注册");
        }
    }

    private String user(JsonObject account) {
        JsonObject user = new JsonObject();
        // Only these public fields plus feeOfPay are answered; the stored password never leaves
        // the server.
        for (String key : new String[] {"userId", "phone", "avatar", "zmf", "balance"}) {
            user.add(key, account.get(key));
        }
        user.add("feeOfPay", feeOfPay);
        return user.toString();
    }

    /** A new random code for the uuid, answered as a PNG that shows its digits. */
    private MockResponse captcha(String uuid) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(random.nextInt(10));
        }
        captchas.put(uuid, code.toString());
        lastCaptchaUuid = uuid;
        int scale = 6;
        // Four digits, each 4 cells wide (3 ink and 1 gap), plus one margin cell: 17 by 7 cells of
        // 6 pixels, or 102 by 42 pixels.
        BufferedImage image = new BufferedImage((4 * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Subtracting one leaves a margin cell on the left and top, where column or row is
                // -1.
                int column = x / scale - 1;
                int row = y / scale - 1;
                // For x = 30, column is 30 / 6 - 1 = 4, which is digit 1, cell 0; a column with
                // column % 4 == 3 is the gap, and rows 5 and over are the bottom margin.
                boolean ink = column >= 0 && column % 4 < 3 && row >= 0 && row < 5
                        && DIGITS[code.charAt(column / 4) - '0'].charAt(row * 3 + column % 4) == '1';
                image.setRGB(x, y, ink ? 0x202060 : 0xF0F0E0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    }

    private static String session(RecordedRequest request) {
        String cookies = request.getHeader("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                // Splitting on the first '=' only keeps any '=' inside the value.
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                    // Quotes are stripped in case the client sent the value quoted.
                    return pair[1].replace("\"", "");
                }
            }
        }
        return null;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static String data(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name.replace('/', '_') + ".json")) {
            // A missing resource gives null rather than an exception, which callers treat as no
            // such method.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> fields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                // A key without '=' maps to an empty string, so "a=1&b" gives a = "1" and b = "";
                // decoding also turns '+' into a space.
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    /** A failure answered in the envelope. */
    private static final class Refused extends RuntimeException {

        /**
         * Failure code placed in the envelope's "code", next to the message as "msg".
         */
        private final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
