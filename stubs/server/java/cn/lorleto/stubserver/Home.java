// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The home page and the user centre: icons, adverts (banners by position and city, pop-ups shown once
 * to each member), the agreements and who agreed to which version, the bonus coupons a member with a
 * card gets once, the notice of those still unused, the meal order and reservations under way, and the
 * devices bound for push (the goods shown are the mall's). Seeded from "home".
 */
final class Home {
    /** Meal orders under way on the home page: unpaid, being made, waiting to be fetched. */
    private static final Set<Integer> MEAL_UNDER_WAY = Set.of(0, 1, 8);

    private final StubServer server;
    private final Orders orders;
    private final JsonObject seed;
    /** Per account: the pop-up adverts shown, the agreement versions agreed, the bonus coupons given (unused ones). */
    private final Map<String, Set<Integer>> adsShown = new HashMap<>();
    private final Map<String, Map<Integer, String>> agreed = new HashMap<>();
    private final Map<String, List<JsonObject>> bonusGiven = new HashMap<>();
    private final Map<String, Set<String>> deviceTokens = new HashMap<>();

    Home(StubServer server, Orders orders) {
        this.server = server;
        this.orders = orders;
        this.seed = server.seedObject("home");
    }

    void register() {
        server.route("POST", "/performance/api/v1/icon/listV2", r -> seed.get("icons"));
        server.route("POST", "/performance/api/v1/index/notice", this::notices);
        server.route("POST", "/performance/api/v1/ad/banner", this::banners);
        server.route("POST", "/performance/api/v1/ad/inner", this::popup);
        server.route("POST", "/vip-activity-web/frondEnd/angelCoupon/reward", this::bonusCoupons);
        server.route("POST", "/privacy/agreement/find", this::agreements);
        server.route("POST", "/privacy/agreementLog/add", this::agree);
        server.route("POST", "/user/devicetoken/update", this::deviceToken);
        server.route("POST", "/self-help-order/order/homeTodoOrder", this::mealUnderWay);
        server.route("POST", "/self-help-order/self/payment/check", this::mealStatus);
        server.route("GET", "/surf-internet/api/holdseat/v2.1/check-user-order", this::reservationsWaiting);
    }

    private JsonArray seedList(String key, String position) {
        JsonElement byPosition = seed.get(key);
        JsonElement list = byPosition == null ? null : byPosition.getAsJsonObject().get(position);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    /** body {position, cityCode, ...}: the position's adverts; one with cityCodes only in those cities. */
    private Object banners(StubServer.Request r) {
        String city = r.string("cityCode");
        JsonArray ads = new JsonArray();
        for (JsonElement e : seedList("banners", r.string("position"))) {
            JsonElement cities = e.getAsJsonObject().get("cityCodes");
            if (cities == null || (city != null && cities.getAsJsonArray().contains(new JsonPrimitive(city)))) ads.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("bannerAds", ads);
        return o;
    }

    /**
     * body {position}: the first pop-up advert of the position this member has not seen, then marked
     * seen; none for a visitor, and "bindCard" ones only to a member with a card.
     */
    private Object popup(StubServer.Request r) {
        Account account = r.account();
        String position = r.string("position");
        if ("bindCard".equals(position) && !account.bindCard) return null;
        Set<Integer> shown = adsShown.computeIfAbsent(account.userId, id -> new HashSet<>());
        for (JsonElement e : seedList("popups", position)) {
            if (shown.add(e.getAsJsonObject().get("id").getAsInt())) return e;
        }
        return null;
    }

    /** The seed's bonus coupons, given once to a member with a card; null once given or without a card. */
    private Object bonusCoupons(StubServer.Request r) {
        Account account = r.account();
        if (!account.bindCard || bonusGiven.containsKey(account.userId)) return null;
        JsonObject bonus = seed.getAsJsonObject("bonus");
        List<JsonObject> given = new ArrayList<>();
        long now = System.currentTimeMillis();
        int n = 0;
        for (JsonElement e : bonus.getAsJsonArray("couponList")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("code", "B" + account.userId + "-" + (++n));
            c.addProperty("owner", c.has("owner") ? c.get("owner").getAsString() : "");
            c.addProperty("fromDate", now);
            c.addProperty("toDate", now + c.remove("validDays").getAsLong() * 24 * 3600 * 1000);
            given.add(c);
            server.coupons.give(account, c);
        }
        bonusGiven.put(account.userId, given);
        JsonObject o = new JsonObject();
        o.add("uiConfig", bonus.get("uiConfig"));
        o.add("couponList", StubServer.GSON.toJsonTree(given));
        return o;
    }

    /** A member's notices: the bonus coupons given and not yet used, with their total value. */
    private Object notices(StubServer.Request r) {
        Account account = server.accounts.byToken(r.token);
        JsonArray list = new JsonArray();
        List<JsonObject> coupons = account == null ? null : bonusGiven.get(account.userId);
        if (coupons != null && !coupons.isEmpty()) {
            double value = 0;
            for (JsonObject c : coupons) value += c.get("couponValue").getAsDouble();
            String total = (value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value)) + "元";
            JsonObject notice = new JsonObject();
            notice.addProperty("notificationType", "Coupon");
            notice.addProperty("couponName", "新人券");
            notice.addProperty("couponShowContent", "您有" + coupons.size() + "张优惠券待使用，共" + total);
            notice.addProperty("couponShowValue", total);
            notice.add("link", seed.get("couponNoticeLink"));
            list.add(notice);
        }
        return list;
    }

    /**
     * The agreements a visitor or member has to answer: the service and privacy agreements, and for a
     * member with a card the member agreement (first when they never agreed to any version of it); a
     * member is not asked again for a version agreed.
     */
    private Object agreements(StubServer.Request r) {
        Account account = server.accounts.byToken(r.token);
        Map<Integer, String> mine = account == null ? Map.of() : agreed.getOrDefault(account.userId, Map.of());
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("agreements")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            int id = a.get("id").getAsInt();
            boolean member = a.get("type").getAsInt() == 3;
            if (member && (account == null || !account.bindCard)) continue;
            if (a.get("version").getAsString().equals(mine.get(id))) continue;
            a.addProperty("first", member && !mine.containsKey(id) ? 1 : 0);
            list.add(a);
        }
        return list;
    }

    /** body {agreements: [{id, version, action}]}: the versions agreed to (action 1) are kept for the member. */
    private Object agree(StubServer.Request r) {
        Account account = r.account();
        JsonElement list = r.body.get("agreements");
        if (list == null || !list.isJsonArray()) throw StubServer.ApiError.business("协议不能为空");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("action") && a.get("action").getAsInt() == 1) {
                agreed.computeIfAbsent(account.userId, id -> new HashMap<>()).put(a.get("id").getAsInt(), a.get("version").getAsString());
            }
        }
        return true;
    }

    /** body {deviceToken, deviceType, bind}: binds the device to the member for push, or unbinds it. */
    private Object deviceToken(StubServer.Request r) {
        Account account = r.account();
        String token = r.string("deviceToken");
        if (token == null || token.isEmpty()) throw StubServer.ApiError.business("设备标识不能为空");
        Set<String> tokens = deviceTokens.computeIfAbsent(account.userId, id -> new HashSet<>());
        return Boolean.TRUE.equals(r.bool("bind")) ? tokens.add(token) : tokens.remove(token);
    }

    /** The member's newest meal order still to pay, make or fetch; none when all are done. */
    private Object mealUnderWay(StubServer.Request r) {
        List<JsonObject> meals = orders.meals(r);
        for (int i = meals.size() - 1; i >= 0; i--) {
            if (MEAL_UNDER_WAY.contains(meals.get(i).get("orderStatus").getAsInt())) return meals.get(i);
        }
        return null;
    }

    /** body {orderNo}: the meal order's status now. */
    private Object mealStatus(StubServer.Request r) {
        String orderNo = r.string("orderNo");
        for (JsonObject o : orders.meals(r)) {
            if (o.get("orderNo").getAsString().equals(orderNo)) {
                JsonObject status = new JsonObject();
                status.add("orderStatus", o.get("orderStatus"));
                return status;
            }
        }
        throw StubServer.ApiError.business("订单不存在");
    }

    /** The member's reservations waiting for them ("1"). */
    private Object reservationsWaiting(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject o : orders.reservations(r)) {
            if ("1".equals(o.get("orderStatus").getAsString())) list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("bizCode", 0);
        o.add("list", list);
        return o;
    }
}
