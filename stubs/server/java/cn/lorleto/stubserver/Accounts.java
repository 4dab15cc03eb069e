// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/** Accounts, tokens and SMS codes; SMS login and the user info that follows it. */
final class Accounts {
    static final long CODE_VALID_MILLIS = 5 * 60 * 1000L;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private static final class SmsCode {
        final String code;
        final String type;
        final long expiresAt;

        SmsCode(String code, String type, long expiresAt) {
            this.code = code;
            this.type = type;
            this.expiresAt = expiresAt;
        }
    }

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    /** userId + "/" + type of each activation reported. */
    private final Set<String> activations = new HashSet<>();
    private int nextSeq = 1;

    Accounts(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/user/common/verification/code", this::sendCode);
        server.route("POST", "/user/login/mobile/sms", this::loginBySms);
        server.route("POST", "/user/info", r -> r.account().userInfoJson());
        server.route("POST", "/user/flags", r -> userFlag(r.account()));
        server.route("POST", "/wywk/account/user/center", r -> userCenter(r.account()));
        server.route("POST", "/user/channel/addChannelData", this::addChannelData);
    }

    /**
     * body {channelCode, mac, mobile, memberCardNo, type}: the app reports that this member activated
     * (type 3: opened a card). True when it is the member's first report of that type.
     */
    private Object addChannelData(StubServer.Request r) {
        Account account = r.account();
        return activations.add(account.userId + "/" + r.integer("type", 0));
    }

    /** The token's account, or null for a missing, "null" or unknown token. */
    Account byToken(String token) {
        if (token == null || token.isEmpty() || token.equals("null")) return null;
        return byToken.get(token.trim());
    }

    String lastCode(String mobile) {
        SmsCode c = codes.get(mobile);
        return c == null || c.expiresAt < System.currentTimeMillis() ? null : c.code;
    }

    private static String checkMobile(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile.trim()).matches()) {
            throw StubServer.ApiError.business("手机号格式不正确");
        }
        return mobile.trim();
    }

    /** body {mobile, type} → true. Logs the code it "sends". */
    private Object sendCode(StubServer.Request r) {
        String mobile = checkMobile(r.string("mobile"));
        String type = r.string("type");
        issueCode(mobile, type);
        return true;
    }

    /** "Sends" a new code to the mobile: it is logged. */
    void issueCode(String mobile, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new SmsCode(code, type, System.currentTimeMillis() + CODE_VALID_MILLIS));
        System.out.println("SMS code for " + mobile + ": " + code);
    }

    /** True when code is the valid code last sent to the mobile; a right code is used up. */
    boolean useCode(String mobile, String code) {
        SmsCode sent = codes.get(mobile);
        if (code == null || sent == null || sent.expiresAt < System.currentTimeMillis() || !sent.code.equals(code.trim())) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    Account byMobile(String mobile) {
        return byMobile.get(mobile);
    }

    /** The account whose real name has this ID card, or null. */
    Account byIdCard(String idCard) {
        for (Account a : byMobile.values()) {
            if (idCard.equals(a.idCard)) return a;
        }
        return null;
    }

    void changeMobile(Account account, String mobile) {
        byMobile.remove(account.mobile);
        account.mobile = mobile;
        byMobile.put(mobile, account);
    }

    /** The account and its tokens are gone. */
    void erase(Account account) {
        byMobile.remove(account.mobile);
        byToken.values().removeIf(a -> a == account);
    }

    /** LoginResponse: the token, where the app goes next, the two mobiles and the user. */
    JsonObject loginResponse(Account account, String token, String loginState, String existingMobile) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("loginState", loginState);
        o.addProperty("currentMobile", account.mobile);
        o.addProperty("existingMobile", existingMobile);
        o.add("user", account.userInfoJson());
        return o;
    }

    /** body {mobile, code} → LoginResponse. A right code is used up; the account is made on first login. */
    private Object loginBySms(StubServer.Request r) {
        String mobile = checkMobile(r.string("mobile"));
        String given = r.string("code");
        SmsCode sent = codes.get(mobile);
        if (given == null || sent == null || sent.expiresAt < System.currentTimeMillis()
                || !sent.code.equals(given.trim())) {
            throw StubServer.ApiError.business("验证码错误");
        }
        codes.remove(mobile);
        Account account = byMobile.get(mobile);
        boolean newUser = account == null;
        if (newUser) {
            account = create(mobile);
        }
        String token = UUID.randomUUID().toString();
        byToken.put(token, account);

        JsonObject o = loginResponse(account, token, server.cards.loginState(account, newUser), newUser ? "" : account.mobile);
        o.addProperty("newUser", newUser);
        return o;
    }

    private Account create(String mobile) {
        int seq = nextSeq++;
        Account account = new Account(String.valueOf(100000 + seq), mobile, String.format("88%08d", seq));
        JsonObject start = server.seedObject("newAccount");
        account.storedValueCashCents = cents(start.get("storedValueCash"));
        account.storedValueGiveCents = cents(start.get("storedValueGive"));
        account.point = start.has("point") ? start.get("point").getAsInt() : 0;
        byMobile.put(mobile, account);
        server.messages.seedFor(account);
        server.recharge.seedFor(account);
        server.points.seedFor(account);
        return account;
    }

    private static long cents(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : Math.round(e.getAsDouble() * 100);
    }

    /** UserInfoFlag. */
    private JsonObject userFlag(Account a) {
        JsonObject config = server.seedObject("config");
        JsonObject o = new JsonObject();
        o.addProperty("userUid", a.userId);
        o.addProperty("wechatProId", config.has("wechatProId") ? config.get("wechatProId").getAsString() : "");
        o.addProperty("messageGameCloseDomains",
                config.has("messageGameCloseDomains") ? config.get("messageGameCloseDomains").getAsString() : "");
        // The birthday can be set once: only while it is still empty.
        o.addProperty("modifyBirthday", a.birthday == null || a.birthday.isEmpty());
        o.addProperty("limitBuyNewMemberCard", false);
        o.addProperty("isStarNewMemberCardType", false);
        o.addProperty("disableNewSeatVersion", false);
        return o;
    }

    /** UserCenterCombine: balance (yuan), points and the yuleka tier. */
    private JsonObject userCenter(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        o.addProperty("memberCardNo", a.memberCardNo);
        o.addProperty("nickname", a.nickname);
        o.addProperty("amountCash", Account.yuan(a.storedValueCashCents + a.storedValueGiveCents));
        o.addProperty("storedValueCash", Account.yuan(a.storedValueCashCents));
        o.addProperty("storedValueGive", Account.yuan(a.storedValueGiveCents));
        o.addProperty("point", a.point);
        o.addProperty("yuLeCardType", a.yuLeCardType);
        return o;
    }
}
