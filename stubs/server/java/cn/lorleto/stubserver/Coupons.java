// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The member's coupons. They are seeded per mobile (seed "coupons" → "members") or given by an exchange
 * code (seed "coupons" → "exchangeCodes"; each code gives its coupons once, to one member). A coupon's
 * state follows from its dates and its use: still to come, unused, used or expired. Employee coupons are
 * used here, recharge coupons by a paid recharge. Time cards (totalDuration minutes) keep the records of
 * their use. Lists page from 0, newest first.
 */
final class Coupons {
    static final int PAGE_SIZE = 10;
    static final long DAY = 24 * 60 * 60 * 1000L;
    static final String FUTURE = "FUTURE", UNUSED = "UNUSED", USED = "USED", EXPIRED = "EXPIRED";

    private final StubServer server;
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> byUser = new HashMap<>();
    /** A time card's records of use by its code, oldest first. */
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private int nextCode = 1;

    Coupons(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("coupons");
    }

    void register() {
        server.route("POST", "/wywk/coupon/unused-cnt", this::unused);
        server.route("POST", "/wywk/coupon/future", r -> page(r, c -> !timeCard(c) && state(c).equals(FUTURE)));
        server.route("POST", "/wywk/coupon/used", r -> page(r, c -> !timeCard(c) && state(c).equals(USED)));
        server.route("POST", "/wywk/coupon/expired", r -> page(r, c -> !timeCard(c) && state(c).equals(EXPIRED)));
        server.route("POST", "/wywk/coupon/getThirdCouponWithPage", r -> {
            JsonObject o = new JsonObject();
            o.add("list", page(r, c -> external(c) && state(c).equals(UNUSED)));
            return o;
        });
        server.route("POST", "/wywk/coupon/duration/tickets", r -> page(r, c -> timeCard(c) && !state(c).equals(FUTURE)));
        server.route("POST", "/wywk/coupon/duration/records", this::timeCardRecords);
        server.route("POST", "/wywk/coupon/conversionV2", this::exchange);
        server.route("POST", "/wywk/coupon/employ/use", this::useEmployeeCoupon);
        server.route("POST", "/wywk/coupon/getCouponDesc", r -> {
            JsonObject o = new JsonObject();
            o.add("coupon", json(find(r.account(), r.string("code"))));
            return o;
        });
    }

    /** The member's coupons, given from the seed of their mobile when first asked for. */
    List<JsonObject> of(Account a) {
        return byUser.computeIfAbsent(a.userId, id -> {
            List<JsonObject> list = new ArrayList<>();
            JsonElement own = seed.has("members") ? seed.getAsJsonObject("members").get(a.mobile) : null;
            if (own != null) own.getAsJsonArray().forEach(t -> list.add(issue(t.getAsJsonObject())));
            return list;
        });
    }

    /** A coupon given elsewhere (a new member's bonus coupons), kept with the member's others. */
    void give(Account a, JsonObject bonus) {
        JsonObject c = bonus.deepCopy();
        c.addProperty("name", text(c, "ticketName"));
        c.add("value", c.get("couponValue"));
        c.add("giveValue", c.get("couponValue"));
        c.add("minConsume", c.get("minConsumeValue"));
        c.add("usedDate", null);
        c.addProperty("fromYvip", false);
        of(a).add(c);
    }

    /**
     * A new coupon from a template: valid from startsInDays (may be negative) for validDays; a time card's
     * records ({storeName, daysAgo, minutes}) are spent from its minutes; usedDaysAgo marks it used.
     */
    private JsonObject issue(JsonObject template) {
        long now = System.currentTimeMillis();
        JsonObject c = template.deepCopy();
        String code = String.format("CP%06d", nextCode++);
        c.addProperty("code", code);
        long from = now + Math.round(number(c.remove("startsInDays"), 0) * DAY);
        c.addProperty("fromDate", from);
        c.addProperty("toDate", from + Math.round(number(c.remove("validDays"), 30) * DAY));
        JsonElement usedDaysAgo = c.remove("usedDaysAgo");
        c.addProperty("usedDate", usedDaysAgo == null ? null : now - Math.round(usedDaysAgo.getAsDouble() * DAY));
        if (!c.has("fromYvip")) c.addProperty("fromYvip", false);
        JsonElement uses = c.remove("records");
        if (timeCard(c)) {
            long remain = c.get("totalDuration").getAsLong();
            List<JsonObject> list = new ArrayList<>();
            if (uses != null) {
                for (JsonElement e : uses.getAsJsonArray()) {
                    JsonObject u = e.getAsJsonObject();
                    long minutes = Math.min(u.get("minutes").getAsLong(), remain);
                    remain -= minutes;
                    list.add(record(u.get("storeName").getAsString(), now - Math.round(u.get("daysAgo").getAsDouble() * DAY), minutes, remain));
                }
            }
            records.put(code, list);
            c.addProperty("value", remain);
        }
        return c;
    }

    private static JsonObject record(String storeName, long time, long minutes, long remain) {
        JsonObject o = new JsonObject();
        o.addProperty("storeName", storeName);
        o.addProperty("serviceTime", Recharge.TIME.format(java.time.Instant.ofEpochMilli(time)));
        o.addProperty("usedTime", duration(minutes));
        o.addProperty("remainTime", duration(remain));
        return o;
    }

    private static String duration(long minutes) {
        if (minutes < 60) return minutes + "分钟";
        return minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
    }

    private static double number(JsonElement e, double fallback) {
        return e == null || e.isJsonNull() ? fallback : e.getAsDouble();
    }

    static boolean timeCard(JsonObject c) {
        return c.has("totalDuration") && !c.get("totalDuration").isJsonNull();
    }

    private static boolean external(JsonObject c) {
        String kind = text(c, "classifyName");
        return kind.equals("ExternalConsume") || kind.equals("LotteryAward");
    }

    static String text(JsonObject c, String key) {
        JsonElement e = c.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Used once it has a use date; else to come, expired or unused by today's date. */
    static String state(JsonObject c) {
        long now = System.currentTimeMillis();
        if (!c.get("usedDate").isJsonNull()) return USED;
        if (c.get("toDate").getAsLong() < now) return EXPIRED;
        if (c.get("fromDate").getAsLong() > now) return FUTURE;
        return timeCard(c) && c.get("value").getAsLong() <= 0 ? USED : UNUSED;
    }

    /** The coupon as the app reads it: with its state and the days it has left. */
    static JsonObject json(JsonObject c) {
        JsonObject o = c.deepCopy();
        String state = state(c);
        o.addProperty("ticketStatus", state.equals(FUTURE) ? UNUSED : state);
        o.addProperty("remainDays", Math.max(0, (c.get("toDate").getAsLong() - System.currentTimeMillis()) / DAY));
        return o;
    }

    JsonObject find(Account a, String code) {
        for (JsonObject c : of(a)) {
            if (text(c, "code").equals(code)) return c;
        }
        throw StubServer.ApiError.business("优惠券不存在");
    }

    /** A page (pageIndex from 0) of the member's coupons that pass the filter, newest first. */
    private JsonArray page(StubServer.Request r, Predicate<JsonObject> filter) {
        List<JsonObject> all = of(r.account());
        int index = Math.max(r.integer("pageIndex", 0), 0);
        int size = Math.max(r.integer("pageSize", PAGE_SIZE), 1);
        List<JsonObject> kept = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (filter.test(all.get(i))) kept.add(all.get(i));
        }
        JsonArray page = new JsonArray();
        for (int i = index * size; i < Math.min(kept.size(), (index + 1) * size); i++) page.add(json(kept.get(i)));
        return page;
    }

    /** CouponCnt: a page of the unused coupons (not prizes, not time cards) and how many are still to come. */
    private Object unused(StubServer.Request r) {
        JsonObject o = new JsonObject();
        o.add("list", page(r, c -> !timeCard(c) && !external(c) && state(c).equals(UNUSED)));
        o.addProperty("futureCount", of(r.account()).stream().filter(c -> !timeCard(c) && state(c).equals(FUTURE)).count());
        return o;
    }

    /** body {ticketNo, pageIndex}: a page of the time card's records, newest first. */
    private Object timeCardRecords(StubServer.Request r) {
        JsonObject card = find(r.account(), r.string("ticketNo"));
        List<JsonObject> all = records.getOrDefault(text(card, "code"), new ArrayList<>());
        int index = Math.max(r.integer("pageIndex", 0), 0);
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - index * PAGE_SIZE; i >= Math.max(0, all.size() - (index + 1) * PAGE_SIZE); i--) page.add(all.get(i));
        return page;
    }

    /** body {code}: the code's coupons go to the member; an unknown code or one already used is refused. */
    private Object exchange(StubServer.Request r) {
        Account a = r.account();
        String code = r.string("code") == null ? "" : r.string("code").trim().toUpperCase();
        JsonObject codes = seed.has("exchangeCodes") ? seed.getAsJsonObject("exchangeCodes") : new JsonObject();
        if (!codes.has(code)) throw StubServer.ApiError.business("兑换码不存在，请核对后重新输入");
        if (!usedCodes.add(code)) throw StubServer.ApiError.business("兑换码已被使用");
        List<String> names = new ArrayList<>();
        for (JsonElement t : codes.getAsJsonArray(code)) {
            JsonObject c = issue(t.getAsJsonObject());
            of(a).add(c);
            names.add(text(c, "name"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("cardType", 1);
        o.addProperty("tipMsg", "已放入您的账户：" + String.join("、", names));
        return o;
    }

    /** body {code}: an unused employee or partner coupon of the member is used now. */
    private Object useEmployeeCoupon(StubServer.Request r) {
        JsonObject c = find(r.account(), r.string("code"));
        String kind = text(c, "classifyName");
        if (!kind.equals("EmployeeConsume") && !kind.equals("PartnerConsume")) throw StubServer.ApiError.business("该券不可直接使用");
        use(c);
        return true;
    }

    /** A time card's minutes go to a session in a store: taken off what it has left and kept in its records. */
    void useMinutes(JsonObject card, String storeName, long minutes) {
        long remain = card.get("value").getAsLong() - minutes;
        card.addProperty("value", remain);
        records.computeIfAbsent(text(card, "code"), k -> new ArrayList<>()).add(record(storeName, System.currentTimeMillis(), minutes, remain));
    }

    /** Uses an unused coupon now; any other state is refused. */
    static void use(JsonObject c) {
        if (!state(c).equals(UNUSED)) throw StubServer.ApiError.business("该券当前不可使用");
        c.addProperty("usedDate", System.currentTimeMillis());
    }
}
