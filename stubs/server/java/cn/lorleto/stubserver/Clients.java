// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cafés' client PCs (seed "clients", each named by the QR code stuck on it) and the members' online
 * sessions on them: a scanned code tells the member the client's state, the app powers the client on, logs
 * the member in or unlocks the member's locked client, and the member logs off with a bill paid from the
 * balance, less the surf coupons chosen. A member is online on one client at a time; a client holds one member.
 */
final class Clients {
    /** Client states (the app's QROnlineStatus): unknown code, powered off, on and free, member online, locked. */
    static final int INVALID = 0;
    static final int OFFLINE = 31;
    static final int IDLE = 32;
    static final int ONLINE = 33;
    static final int LOCKED = 35;
    /** Added to the state when the member's last login on the client failed; reported once. */
    static final int LOGIN_FAILED = 500;

    private static final class Client {
        final String commonCode;
        final String clientNo;
        final String clientIp;
        final String seatArea;
        final String qrCode;
        final long centsPerHour;
        /** 1: logging in takes the SMS code sent to the member's mobile. */
        final int verifyType;
        /** The store's charging system: 2 new, 1 old. */
        final int systemType;
        boolean powered;
        /** The mobile of the member online here, or null. */
        String member;
        boolean locked;
        long since;
        /** mobile → failure code not yet reported to that member. */
        final Map<String, Integer> failures = new HashMap<>();

        Client(JsonObject o) {
            commonCode = o.get("commonCode").getAsString();
            clientNo = o.get("clientNo").getAsString();
            clientIp = o.get("clientIp").getAsString();
            seatArea = o.get("seatArea").getAsString();
            qrCode = o.get("qrCode").getAsString();
            centsPerHour = Math.round(o.get("pricePerHour").getAsDouble() * 100);
            verifyType = o.has("verifyType") ? o.get("verifyType").getAsInt() : 0;
            systemType = o.has("systemType") ? o.get("systemType").getAsInt() : 2;
            powered = o.get("powered").getAsBoolean();
            member = o.has("member") ? o.get("member").getAsString() : null;
            locked = o.has("locked") && o.get("locked").getAsBoolean();
            since = System.currentTimeMillis() - (o.has("onlineMinutes") ? o.get("onlineMinutes").getAsLong() * 60_000 : 0);
        }
    }

    private final StubServer server;
    private final List<Client> clients = new ArrayList<>();

    Clients(StubServer server) {
        this.server = server;
        JsonElement list = server.seed.get("clients");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                clients.add(new Client(e.getAsJsonObject()));
            }
        }
    }

    void register() {
        server.route("POST", "/user/qrcode-login/info/by-qrcode", r -> info(r, byQrCode(r.string("qrCode"))));
        server.route("POST", "/user/qrcode-login/info/by-client", r -> info(r, byClient(r)));
        server.route("POST", "/user/qrcode-login/client/startup", this::powerOn);
        server.route("POST", "/user/qrcode-login", this::logIn);
        server.route("POST", "/user/qrcode-login/client/unlock", this::unlock);
        server.route("POST", "/wywk/surf/info", this::surfInfo);
        server.route("POST", "/wywk/order/billAndAddressQuery", this::bill);
        server.route("POST", "/wywk/order/reCalculate", this::reCalculate);
        server.route("POST", "/wywk/order/billLogout", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("payAmount", Account.yuan(logOff(r, true)));
            return o;
        });
        server.route("POST", "/wywk/surf/down", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("payAmount", Account.yuan(logOff(r, false)));
            o.addProperty("pmsCharge", 0.0);
            return o;
        });
    }

    private Client byQrCode(String qrCode) {
        for (Client c : clients) {
            if (c.qrCode.equals(qrCode)) return c;
        }
        return null;
    }

    private Client byClient(StubServer.Request r) {
        for (Client c : clients) {
            if (c.commonCode.equals(r.string("commonCode")) && c.clientNo.equals(r.string("clientNo"))) return c;
        }
        return null;
    }

    /** Whether a member is online on the store's client. */
    boolean inUse(String commonCode, String clientNo) {
        for (Client c : clients) {
            if (c.commonCode.equals(commonCode) && c.clientNo.equals(clientNo)) return c.member != null;
        }
        return false;
    }

    private Client sessionOf(Account a) {
        for (Client c : clients) {
            if (a.mobile.equals(c.member)) return c;
        }
        return null;
    }

    private JsonObject store(String commonCode) {
        JsonElement list = server.seed.get("stores");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (commonCode.equals(e.getAsJsonObject().get("commonCode").getAsString())) return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private String storeText(String commonCode, String key) {
        JsonElement e = store(commonCode).get(key);
        return e == null ? "" : e.getAsString();
    }

    /** The client's state for this member; a client that another member is on cannot be had. */
    private int state(Client c, Account a) {
        if (c.member == null) return c.powered ? IDLE : OFFLINE;
        if (!c.member.equals(a.mobile)) throw StubServer.ApiError.business("该电脑正在使用中，请换一台电脑");
        return c.locked ? LOCKED : ONLINE;
    }

    /** OnlineCodeInfo of a client for the member; statusCode 0 for a code that names no client. */
    private JsonObject info(StubServer.Request r, Client c) {
        Account a = r.account();
        JsonObject o = new JsonObject();
        o.addProperty("systemType", c == null ? 2 : c.systemType);
        o.addProperty("needTypePwd", false);
        o.add("reservationInfo", null);
        if (c == null) {
            o.addProperty("statusCode", INVALID);
            o.addProperty("verifyType", 0);
            o.add("baseInfo", null);
            o.add("onlineInfo", null);
            return o;
        }
        int state = state(c, a);
        Integer failure = c.failures.remove(a.mobile);
        o.addProperty("statusCode", failure == null ? state : failure + state);
        o.addProperty("verifyType", c.verifyType);
        JsonObject base = new JsonObject();
        base.addProperty("commonCode", c.commonCode);
        base.addProperty("clientNo", c.clientNo);
        base.addProperty("clientIp", c.clientIp);
        base.addProperty("storeName", storeText(c.commonCode, "storeName"));
        base.addProperty("seatArea", c.seatArea);
        base.addProperty("showClientNum", c.clientNo);
        o.add("baseInfo", base);
        JsonObject online = new JsonObject();
        online.addProperty("commonCode", c.commonCode);
        online.addProperty("clientNo", c.clientNo);
        online.addProperty("clientIp", c.clientIp);
        online.addProperty("online", state == ONLINE || state == LOCKED);
        online.addProperty("onlineCashText", String.format("¥%.2f/小时", c.centsPerHour / 100.0));
        o.add("onlineInfo", online);
        return o;
    }

    private static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("operationResult", ok);
        o.addProperty("message", message);
        return o;
    }

    private Client commandTarget(StubServer.Request r, Account a) {
        Client c = byClient(r);
        if (c == null) throw StubServer.ApiError.business("未找到该电脑");
        c.failures.remove(a.mobile);
        return c;
    }

    /** body {commonCode, clientNo, clientIp} → CommandResult: a free client that is off starts. */
    private Object powerOn(StubServer.Request r) {
        Account a = r.account();
        Client c = commandTarget(r, a);
        if (state(c, a) != OFFLINE) return result(false, "电脑已开机");
        c.powered = true;
        return result(true, "开机指令已发送");
    }

    /**
     * body {commonCode, clientNo, clientIp, smsCode} → CommandResult: the member goes online on a free
     * client that is on. A member online elsewhere, or a wrong SMS code where the client asks for one,
     * fails the login, which the client's state then reports.
     */
    private Object logIn(StubServer.Request r) {
        Account a = r.account();
        Client c = commandTarget(r, a);
        int state = state(c, a);
        if (state == OFFLINE) return result(false, "电脑未开机");
        if (state != IDLE) return result(false, "您已在这台电脑上机");
        String refused = null;
        if (sessionOf(a) != null) {
            refused = "您已在其他电脑上机，请先下机";
        } else if (c.verifyType == 1 && !server.accounts.useCode(a.mobile, r.string("smsCode"))) {
            refused = "验证码错误";
        }
        if (refused != null) {
            c.failures.put(a.mobile, LOGIN_FAILED);
            return result(false, refused);
        }
        c.member = a.mobile;
        c.locked = false;
        c.since = System.currentTimeMillis();
        return result(true, "上机成功");
    }

    /** body {commonCode, clientNo, clientIp} → CommandResult: the member's locked client opens again. */
    private Object unlock(StubServer.Request r) {
        Account a = r.account();
        Client c = commandTarget(r, a);
        if (state(c, a) != LOCKED) throw StubServer.ApiError.business("这台电脑无需解锁");
        c.locked = false;
        return result(true, "解锁成功");
    }

    /** UserSurfInfoBody of the member's session, or null when the member is online nowhere. */
    private Object surfInfo(StubServer.Request r) {
        Client c = sessionOf(r.account());
        if (c == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("commonCode", c.commonCode);
        o.addProperty("clientNo", c.clientNo);
        o.addProperty("storeName", storeText(c.commonCode, "storeName"));
        o.addProperty("storeAddress", storeText(c.commonCode, "storeAddress"));
        o.addProperty("userStatus", c.systemType == 1 ? "Online" : "OnlineNew");
        return o;
    }

    /** The member's session in the store that the body's commonCode names. */
    private Client session(StubServer.Request r, Account a) {
        Client c = sessionOf(a);
        if (c == null || !c.commonCode.equals(r.string("commonCode"))) {
            throw StubServer.ApiError.business("您当前未在该门店上机");
        }
        return c;
    }

    /** Whole minutes online so far, billed at the client's price, in cents. */
    private static long fee(Client c) {
        return (System.currentTimeMillis() - c.since) / 60_000 * c.centsPerHour / 60;
    }

    /**
     * body {commonCode} → UserOnlineCostInfoBody: the session's bill so far, one fee line, the minutes that the
     * member's time cards cover as its discount, and the member's surf coupons here; the usable one of the largest
     * amount is recommended and taken off.
     */
    private Object bill(StubServer.Request r) {
        Account a = r.account();
        Client c = session(r, a);
        long fee = fee(c);
        List<JsonObject> own = surfCoupons(a, c.commonCode, false);
        JsonObject best = null;
        for (JsonObject coupon : own) {
            if (usable(coupon, fee) && (best == null || cents(coupon, "value") > cents(best, "value"))) best = coupon;
        }
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : own) {
            JsonObject o = new JsonObject();
            o.addProperty("code", Coupons.text(coupon, "code"));
            o.addProperty("name", Coupons.text(coupon, "name"));
            o.addProperty("validDate", "有效期至" + Instant.ofEpochMilli(coupon.get("toDate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate());
            o.addProperty("condition", Coupons.text(coupon, "condition"));
            o.addProperty("minConsume", cents(coupon, "minConsume") > 0 ? Coupons.text(coupon, "minConsume") : null);
            o.addProperty("amount", coupon.get("value").getAsDouble());
            o.addProperty("recommendUsed", coupon == best);
            coupons.add(o);
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        JsonObject o = new JsonObject();
        o.addProperty("onlineTime", format.format(Instant.ofEpochMilli(c.since).atZone(ZoneId.systemDefault())));
        o.addProperty("settleTime", format.format(LocalDateTime.now()));
        o.addProperty("useTime", (System.currentTimeMillis() - c.since) / 60_000);
        long time = timeDiscount(a, c, fee);
        amounts(o, fee, time, best == null ? 0 : Math.min(cents(best, "value"), fee - time));
        JsonArray fees = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("typeCode", 1);
        line.addProperty("amountValue", fee);
        fees.add(line);
        o.add("netFeeList", fees);
        JsonArray discounts = new JsonArray();
        if (time > 0) {
            JsonObject d = new JsonObject();
            d.addProperty("typeCode", 13);
            d.addProperty("amountValue", time);
            discounts.add(d);
        }
        o.add("discountList", discounts);
        o.add("couponList", coupons);
        JsonObject address = new JsonObject();
        address.addProperty("commonCode", c.commonCode);
        address.addProperty("storeName", storeText(c.commonCode, "storeName"));
        address.addProperty("address", storeText(c.commonCode, "storeAddress"));
        o.add("addressInfo", address);
        return o;
    }

    /** body {commonCode, couponList} → UserOnlineSimpleCostInfo: the bill so far with the coupons chosen. */
    private Object reCalculate(StubServer.Request r) {
        Account a = r.account();
        Client c = session(r, a);
        long fee = fee(c), time = timeDiscount(a, c, fee);
        return amounts(new JsonObject(), fee, time, discount(chosen(r, a, c, fee), fee - time));
    }

    private static JsonObject amounts(JsonObject o, long fee, long time, long discount) {
        o.addProperty("payableAmount", fee - time - discount);
        o.addProperty("couponDiscountAmount", discount);
        o.add("yuleCard", null);
        return o;
    }

    /** The member's unused surf coupons (store coupons), or time cards, that hold in this store. */
    private List<JsonObject> surfCoupons(Account a, String commonCode, boolean timeCards) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : server.coupons.of(a)) {
            String owner = Coupons.text(c, "owner");
            if (Coupons.text(c, "classifyName").equals("ShopConsume") && Coupons.timeCard(c) == timeCards
                    && Coupons.state(c).equals(Coupons.UNUSED) && (owner.isEmpty() || owner.equals(commonCode))) list.add(c);
        }
        return list;
    }

    /** The session's minutes that the time cards cover, at the client's price, in cents (up to the fee). */
    private long timeDiscount(Account a, Client c, long fee) {
        long minutes = 0;
        for (JsonObject card : surfCoupons(a, c.commonCode, true)) minutes += card.get("value").getAsLong();
        return Math.min(minutes * c.centsPerHour / 60, fee);
    }

    /** A coupon's amount or threshold (yuan in the seed) in cents; 0 when it has none. */
    private static long cents(JsonObject coupon, String key) {
        JsonElement e = coupon.get(key);
        return e == null || e.isJsonNull() ? 0 : Math.round(e.getAsDouble() * 100);
    }

    /** A coupon takes money off a fee that reaches its threshold. */
    private static boolean usable(JsonObject coupon, long fee) {
        return fee > 0 && fee >= cents(coupon, "minConsume");
    }

    /** The coupons whose codes the body's couponList names: each the member's surf coupon here, once, usable on the fee. */
    private List<JsonObject> chosen(StubServer.Request r, Account a, Client c, long fee) {
        List<JsonObject> own = surfCoupons(a, c.commonCode, false), list = new ArrayList<>();
        JsonElement codes = r.body.get("couponList");
        if (codes == null || !codes.isJsonArray()) return list;
        for (JsonElement code : codes.getAsJsonArray()) {
            JsonObject coupon = own.stream().filter(o -> Coupons.text(o, "code").equals(code.getAsString())).findFirst().orElse(null);
            if (coupon == null || list.contains(coupon) || !usable(coupon, fee)) throw StubServer.ApiError.business("该优惠券不可用");
            list.add(coupon);
        }
        return list;
    }

    /** What the coupons take off the fee: their amounts, up to the fee. */
    private static long discount(List<JsonObject> coupons, long fee) {
        long sum = 0;
        for (JsonObject coupon : coupons) sum += cents(coupon, "value");
        return Math.min(sum, fee);
    }

    /**
     * body {commonCode}, with couponList where discounts count: the member's session in that store ends; its bill,
     * less the minutes of the time cards and the coupons, which are used, is paid from the balance. Returns what was
     * paid, in cents.
     */
    private long logOff(StubServer.Request r, boolean withDiscounts) {
        Account a = r.account();
        Client c = session(r, a);
        long fee = fee(c), time = withDiscounts ? timeDiscount(a, c, fee) : 0;
        List<JsonObject> coupons = withDiscounts ? chosen(r, a, c, fee) : new ArrayList<>();
        long pay = fee - time - discount(coupons, fee - time);
        String storeName = storeText(c.commonCode, "storeName");
        Wallet.pay(a, pay, "上网费用", storeName);
        coupons.forEach(Coupons::use);
        long minutes = time > 0 ? (System.currentTimeMillis() - c.since) / 60_000 : 0;
        for (JsonObject card : withDiscounts ? surfCoupons(a, c.commonCode, true) : new ArrayList<JsonObject>()) {
            long used = Math.min(card.get("value").getAsLong(), minutes);
            if (used > 0) server.coupons.useMinutes(card, storeName, used);
            minutes -= used;
        }
        c.member = null;
        c.locked = false;
        return pay;
    }
}
