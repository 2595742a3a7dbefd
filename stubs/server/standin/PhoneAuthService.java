// Stand-in for the phone-number auth service (PhoneNumberAuthen) that VerificationFlow's
// AuthRequestTask posts to: issues verification codes (or flash calls) and, on the right answer,
// auth tokens that the PhotoBackend stand-in then knows. In-memory, on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers a POST of the app's JSON (country_code, phone_number, prod, transaction_id, and
 * verification_code / provider / result / client_auth_code) with what the flow reads: JSON with
 * transaction_id and provider when a code went out, JSON with auth_code on success, "7" for a wrong
 * code, "0" for a number it cannot read.
 */
public final class PhoneAuthService {
    private static final Set<String> SPECIAL_REGIONS = Set.of("fb", "kc", "v1", "v0", "xy", "oa");
    private static final Gson GSON = new Gson();

    private final PhotoBackend backend;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** user hash -> the last code sent by SMS or call. */
    private final Map<String, String> codes = new HashMap<>();
    /** user hash -> the number of the last flash call. */
    private final Map<String, String> callers = new HashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private final Deque<String> queued = new ArrayDeque<>();
    private boolean flashCall;

    PhoneAuthService(PhotoBackend backend) throws IOException {
        this.backend = backend;
        server = StandIns.listen(this::handle);
    }

    /** The service URL (any path on this server is answered). */
    public String url() {
        return StandIns.base(server) + "PhoneNumberAuthen";
    }

    void stop() {
        server.stop(0);
    }

    public synchronized void reset() {
        codes.clear();
        callers.clear();
        requests.clear();
        queued.clear();
        flashCall = false;
    }

    // ---- for tests and the person trying it ----

    /** The last code sent to this number (as typed with its region), or null. */
    public synchronized String lastCode(String countryCode, String phoneNumber) {
        return codes.get(userHash(countryCode, phoneNumber));
    }

    /** The text of the SMS carrying the last code, as SmsCodeReceiver reads it. */
    public synchronized String smsText(String countryCode, String phoneNumber) {
        return "Your GARVENO code is " + lastCode(countryCode, phoneNumber);
    }

    /** The number the last flash call to this number came from, or null. */
    public synchronized String lastCaller(String countryCode, String phoneNumber) {
        return callers.get(userHash(countryCode, phoneNumber));
    }

    /** When on, a code request is answered with a flash call (provider SINCH) instead of an SMS. */
    public synchronized void useFlashCall(boolean on) {
        flashCall = on;
    }

    /** Answers the next request with this raw text instead (e.g. "2" retry later, "6", "0"). */
    public synchronized void answerNext(String raw) {
        queued.add(raw);
    }

    /** The request bodies received, in order. */
    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    /** The globalized number as the app's PhoneNumber.toString() gives it ("de#15123456789"), or null. */
    public static String globalNumber(String countryCode, String phoneNumber) {
        if (countryCode == null || countryCode.length() != 2 || phoneNumber == null) {
            return null;
        }
        String region = countryCode.toLowerCase(Locale.ROOT);
        if (SPECIAL_REGIONS.contains(region)) {
            return region + "#" + phoneNumber;
        }
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber n = util.parse(phoneNumber, region.toUpperCase(Locale.ROOT));
            String numberRegion = util.isValidNumber(n) ? util.getRegionCodeForNumber(n) : null;
            return numberRegion == null ? null : numberRegion.toLowerCase(Locale.ROOT) + "#" + n.getNationalNumber();
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The user hash the app stores for this number: md5 hex of the globalized number. */
    public static String userHash(String countryCode, String phoneNumber) {
        String global = globalNumber(countryCode, phoneNumber);
        return global == null ? null : PhotoBackend.md5Hex(global);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        try {
            answer = answer(GSON.fromJson(body, JsonObject.class));
        } catch (RuntimeException e) {
            answer = "0";
        }
        StandIns.send(ex, 200, answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                answer.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String answer(JsonObject in) {
        requests.add(in);
        if (!queued.isEmpty()) {
            return queued.poll();
        }
        String hash = userHash(str(in, "country_code"), str(in, "phone_number"));
        if (hash == null) {
            return "0";
        }
        String provider = str(in, "provider");
        if (in.has("verification_code")) {
            String code = str(in, "verification_code");
            boolean right = "SINCH".equals(provider)
                    ? callers.containsKey(hash) && digits(callers.get(hash)).equals(digits(code))
                    : code != null && code.equals(codes.get(hash));
            if (!right) {
                return "7";
            }
            codes.remove(hash);
            callers.remove(hash);
            return authCode(hash, provider);
        }
        if ("file".equals(provider) && hash.equals(backend.userForToken(str(in, "client_auth_code")))
                || "sim".equals(provider) || "invite".equals(provider)
                || "loopback".equals(provider) && "success".equals(str(in, "result"))) {
            return authCode(hash, provider);
        }
        // A code request (prod "2.2" asks for a call), or a provider request that did not pass.
        JsonObject out = new JsonObject();
        String transactionId = str(in, "transaction_id");
        out.addProperty("transaction_id", transactionId == null ? UUID.randomUUID().toString() : transactionId);
        String number = globalNumber(str(in, "country_code"), str(in, "phone_number"));
        boolean call = "2.2".equals(str(in, "prod"));
        if (flashCall && !call) {
            String caller = "+1555" + String.format("%07d", random.nextInt(10_000_000));
            callers.put(hash, caller);
            out.addProperty("provider", "SINCH");
            JsonObject filter = new JsonObject();
            filter.addProperty("cliFilter", "\\+" + caller.substring(1, caller.length() - 4) + "\\d{4}");
            out.add("flashCall", filter);
            System.out.println("[auth stand-in] flash call to " + number + " from " + caller);
        } else {
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(hash, code);
            out.addProperty("provider", call ? "call" : "sms");
            // The code is only printed to standard output here; no SMS or call carries it to the
            // phone.
            System.out.println("[auth stand-in] code for " + number + " (" + (call ? "call" : "sms") + "): " + code);
        }
        return out.toString();
    }

    /** A new token for the user; the provider is echoed, as the flow picks its success reason from it. */
    private String authCode(String hash, String provider) {
        JsonObject out = new JsonObject();
        out.addProperty("auth_code", backend.issueToken(hash));
        if (provider != null && !provider.isEmpty()) {
            out.addProperty("provider", provider);
        }
        return out.toString();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
