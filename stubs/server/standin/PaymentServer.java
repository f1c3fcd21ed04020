package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the PayUmoney API and the PayU UPI API, which this machine cannot reach. It listens
 * on 127.0.0.1 only and computes every answer from the request; what a payer would do elsewhere
 * (read the OTP SMS, approve a payment in a UPI app) is done through its Java API. Answers are
 * JSON: {"status":0,"result":...} or {"status":-1,"errorCode":...,"message":...}.
 */
public final class PaymentServer {
    public static final int PORT = 8089;
    private static PaymentServer running;

    /** Settings of the payment options that it offers. */
    public final List<String> enabledModes = new ArrayList<>(Arrays.asList("UPI", "UPI_INTENT"));
    public final Map<String, Double> convenienceFee = new HashMap<>();
    public final List<String> bundledUpiApps = new ArrayList<>();
    /** The merchant that UPI apps pay. */
    public String merchantVpa = "alrotix@upi";
    public String merchantName = "Alrotix";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Integer> misses = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> cards = new HashMap<>();
    private final Map<String, Map<String, String>> payments = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();

    private PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once for this process, or gives the running one. */
    public static synchronized PaymentServer start() throws IOException {
        if (running == null) {
            running = new PaymentServer();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in payment server on http://127.0.0.1:" + PORT + "/");
    }

    /** The OTP last sent to this mobile, as the payer reads it in the SMS. */
    public synchronized String otpSentTo(String mobile) {
        return otps.get(mobile);
    }

    /** A saved card of the account with this mobile. */
    public synchronized void addCard(String mobile, String maskedNumber, String cardType) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("maskedNumber", maskedNumber);
        card.put("cardType", cardType);
        List<Map<String, Object>> account = cards.computeIfAbsent(mobile, m -> new ArrayList<>());
        if (!account.contains(card)) {
            account.add(card);
        }
    }

    /** The payer approves the payment of this transaction id in the UPI app. */
    public synchronized void markPaid(String txnId) {
        paid.add(txnId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody());
        Object answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/payment/options":
                return paymentOptions(form);
            case "/nitro/otp/send":
                return sendOtp(form);
            case "/nitro/otp/verify":
                return verifyOtp(form);
            case "/vpa/validate":
                return ok(map("isValid", String.valueOf(form.get("vpa")).matches("[\\w.-]+@[A-Za-z]+")));
            case "/payment/make":
                return makePayment(form);
            case "/upi/initiate":
                return initiate(form);
            case "/upi/verify":
                return verify(form);
            default:
                return failure("404", "No such API: " + path);
        }
    }

    private Object paymentOptions(Map<String, String> form) {
        for (String param : new String[]{"key", "txnid", "amount", "productinfo", "firstname", "email", "phone"}) {
            if (isEmpty(form.get(param))) {
                return failure("1001", "Mandatory param is missing: " + param);
            }
        }
        String paymentId = String.valueOf(ids.incrementAndGet());
        payments.put(paymentId, form);
        return ok(map("paymentId", paymentId, "enabledModes", enabledModes, "convenienceFee", convenienceFee,
                "bundledUpiApps", bundledUpiApps));
    }

    private Object sendOtp(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (isEmpty(mobile)) {
            return failure("1001", "Mandatory param is missing: mobile");
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        misses.remove(mobile);
        System.out.println("Stand-in: OTP " + otp + " sent to " + mobile);
        String masked = mobile.length() <= 4 ? mobile
                : mobile.substring(0, 2) + "X".repeat(mobile.length() - 4) + mobile.substring(mobile.length() - 2);
        return map("status", 0, "message", "OTP sent to " + masked);
    }

    private Object verifyOtp(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (otps.get(mobile) == null) {
            return failure("1002", "No OTP was sent to this mobile");
        }
        if (otps.get(mobile).equals(form.get("otp"))) {
            otps.remove(mobile);
            return ok(cards.getOrDefault(mobile, new ArrayList<>()));
        }
        int missed = misses.merge(mobile, 1, Integer::sum);
        if (missed >= 3) {
            otps.remove(mobile);
            return failure("2010031", "Too many wrong OTPs: verification is blocked");
        }
        return failure("3010007", "Wrong OTP, " + (3 - missed) + " attempts left");
    }

    private Object makePayment(Map<String, String> form) {
        Map<String, String> payment = payments.get(form.get("paymentId"));
        if (payment == null) {
            return failure("1003", "Unknown payment");
        }
        if (!String.valueOf(convenienceFee.getOrDefault(form.get("pg"), 0.0)).equals(form.get("convenienceFee"))) {
            return failure("1005", "Wrong convenience fee for " + form.get("pg"));
        }
        if ("UPI".equals(form.get("pg")) && !isEmpty(form.get("vpa"))) {
            return ok(map("status", paid.contains(payment.get("txnid")) ? "success" : "failure"));
        }
        if ("UPI_INTENT".equals(form.get("pg")) && !isEmpty(form.get("packageId"))) {
            String txnParams = "key=" + payment.get("key") + "&txnId=" + payment.get("txnid") + "&amount="
                    + payment.get("amount") + "&productinfo=" + payment.get("productinfo") + "&pg=UPI&bankcode=INTENT";
            return ok(map("txnParams", txnParams, "initiateUrl", "http://127.0.0.1:" + PORT + "/upi/initiate"));
        }
        return failure("1004", "Unsupported payment: " + form.get("pg"));
    }

    /** PayU's start of an intent transaction: what the UPI app is to pay, and where to verify. */
    private Object initiate(Map<String, String> form) {
        if (isEmpty(form.get("key")) || isEmpty(form.get("txnId")) || isEmpty(form.get("amount"))) {
            return map("status", -1, "result", "failure", "message", "Mandatory param is missing");
        }
        String token = Long.toHexString(random.nextLong());
        tokens.put(token, form.get("txnId"));
        return map("status", 0, "result", "success", "merchantName", merchantName, "merchantVpa", merchantVpa,
                "referenceId", "R" + ids.incrementAndGet(), "amount", form.get("amount"), "txnId", form.get("txnId"),
                "token", token, "returnUrl", "http://127.0.0.1:" + PORT + "/upi/verify");
    }

    /** PayU's verify: paid only when the payer approved it and the app says it finished. */
    private Object verify(Map<String, String> form) {
        String txnId = tokens.get(form.get("token"));
        String action = String.valueOf(form.get("action"));
        boolean success = txnId != null && action.equals("finish") && paid.contains(txnId);
        return map("result", map("status", success ? "success" : "failure", "unmappedstatus",
                txnId == null ? "unknown_token" : success ? "captured" : action, "txnid", String.valueOf(txnId)));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> ok(Object result) {
        return map("status", 0, "result", result);
    }

    private static Map<String, Object> failure(String errorCode, String message) {
        return map("status", -1, "errorCode", errorCode, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(value);
    }
}
