// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Recharge and the balance's movements (Wallet). A recharge is an order in a store, for an amount, with a
 * recharge activity (its reward tier for that amount is given on top) or a recharge coupon; it is paid by
 * WeChat or Alipay, a billing service whose stand-in answers unpaid, so the balance stays until it pays.
 * The pay code lets the café's till take a payment from the balance; the app polls for it. Seed
 * "recharge": the amounts, the activities, and per mobile the movements of a member's past.
 */
final class Recharge {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    private static final long DETAIL_DAYS = 30;

    /** The billing service's answer to whether a recharge order was paid: it answers unpaid. */
    Predicate<JsonObject> billing = order -> false;

    private final StubServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> orders = new HashMap<>();
    /** The member's current pay code, and the till payments the app has not yet been told of, by user id. */
    private final Map<Account, String> payCodes = new HashMap<>();
    private final Map<Account, Long> tillPayments = new HashMap<>();
    private final Random random = new Random();
    private int nextOrder = 1;

    Recharge(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("recharge");
    }

    void register() {
        server.route("POST", "/wywk/store/listV2", this::stores);
        server.route("POST", "/wywk/recharge/v4/activity", this::discounts);
        // one prepay for both: a YuLe card's goods, or a recharge in a store
        server.route("POST", "/wywk/recharge/prepay", r -> r.string("goodsCode") != null ? server.yuleCards.buy(r) : prepay(r));
        server.route("POST", "/wywk/recharge/result", this::result);
        server.route("POST", "/wywk/account/consume/detail", this::detail);
        server.route("POST", "/wywk/account/consume/detailV2", this::monthDetail);
        server.route("POST", "/wywk/surf/payment/code", this::payCode);
        server.route("POST", "/wywk/surf/payment/result", this::payResult);
        server.route("POST", "/till/payment/code", this::tillPay);
    }

    /** A new account's past from the seed of its mobile: movements {daysAgo, title, storeName, cash, give}. */
    void seedFor(Account a) {
        JsonElement own = seed.has("members") ? seed.getAsJsonObject("members").get(a.mobile) : null;
        if (own == null) return;
        long now = System.currentTimeMillis();
        for (JsonElement e : own.getAsJsonObject().getAsJsonArray("movements")) {
            JsonObject m = e.getAsJsonObject();
            long cash = Math.round(m.get("cash").getAsDouble() * 100), give = Math.round(m.get("give").getAsDouble() * 100);
            a.storedValueCashCents += cash;
            a.storedValueGiveCents += give;
            a.movements.add(new Wallet.Movement(now - Math.round(m.get("daysAgo").getAsDouble() * Coupons.DAY),
                    m.get("title").getAsString(), m.get("storeName").getAsString(), cash, give, Wallet.balance(a)));
        }
    }

    private JsonArray seedStores() {
        JsonElement list = server.seed.get("stores");
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    private JsonObject store(String commonCode) {
        for (JsonElement e : seedStores()) {
            if (Coupons.text(e.getAsJsonObject(), "commonCode").equals(commonCode)) return e.getAsJsonObject();
        }
        throw StubServer.ApiError.business("门店不存在");
    }

    /** SelectStoreItem: the stores where the member's balance moved first, then the others. */
    private Object stores(StubServer.Request r) {
        Account a = r.account();
        JsonArray often = new JsonArray(), other = new JsonArray();
        for (JsonElement e : seedStores()) {
            JsonObject s = e.getAsJsonObject();
            String name = Coupons.text(s, "storeName");
            JsonObject o = new JsonObject();
            o.addProperty("id", Coupons.text(s, "commonCode"));
            o.addProperty("storeName", name);
            o.addProperty("address", Coupons.text(s, "storeAddress"));
            o.addProperty("commonCode", Coupons.text(s, "commonCode"));
            o.addProperty("longitude", Coupons.text(s, "lng"));
            o.addProperty("latitude", Coupons.text(s, "lat"));
            o.addProperty("showStatus", 1);
            boolean visited = a.movements.stream().anyMatch(m -> name.equals(m.storeName));
            (visited ? often : other).add(o);
        }
        JsonObject o = new JsonObject();
        o.add("oftenAndCollectdList", often);
        o.add("otherStoreList", other);
        return o;
    }

    /** The activity's stores include this one (none listed: every store). */
    private static boolean inStore(JsonObject activity, String commonCode) {
        JsonElement stores = activity.get("stores");
        if (stores == null) return true;
        for (JsonElement e : stores.getAsJsonArray()) {
            if (e.getAsString().equals(commonCode)) return true;
        }
        return false;
    }

    /** A YuLe-card activity (userType 2) is for card holders only. */
    private static boolean forMember(JsonObject activity, Account a) {
        return activity.get("userType").getAsInt() != 2 || !a.yuLeCardType.equals("UNKNOWN");
    }

    private List<JsonObject> activities(String commonCode) {
        List<JsonObject> list = new ArrayList<>();
        if (seed.has("activities")) seed.getAsJsonArray("activities").forEach(e -> {
            if (inStore(e.getAsJsonObject(), commonCode)) list.add(e.getAsJsonObject());
        });
        return list;
    }

    /** The member's unused recharge coupons that hold in this store. */
    private List<JsonObject> coupons(Account a, String commonCode) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : server.coupons.of(a)) {
            String owner = Coupons.text(c, "owner");
            if (Coupons.text(c, "classifyName").equals("ChargeConsume") && Coupons.state(c).equals(Coupons.UNUSED)
                    && (owner.isEmpty() || owner.equals(commonCode))) list.add(c);
        }
        return list;
    }

    /**
     * body {commonCode}: RechargeDiscountBody: the amounts, the store's activities (those for the member
     * valid, the first one marked as the one to choose) and the member's recharge coupons there.
     */
    private Object discounts(StubServer.Request r) {
        Account a = r.account();
        String commonCode = r.string("commonCode");
        store(commonCode);
        JsonArray valid = new JsonArray(), invalid = new JsonArray(), tickets = new JsonArray();
        for (JsonObject activity : activities(commonCode)) {
            JsonObject o = activity.deepCopy();
            o.remove("stores");
            o.addProperty("selected", valid.size() == 0 && forMember(activity, a));
            (forMember(activity, a) ? valid : invalid).add(o);
        }
        for (JsonObject c : coupons(a, commonCode)) {
            JsonObject o = new JsonObject();
            o.addProperty("code", Coupons.text(c, "code"));
            o.addProperty("ticketName", Coupons.text(c, "name"));
            o.addProperty("rechargeReward", c.get("giveValue").getAsInt());
            o.addProperty("minMoney", c.get("minConsume").getAsInt());
            o.addProperty("minValue", "充值满" + c.get("minConsume").getAsInt() + "元可用");
            o.addProperty("validDate", "有效期至" + Instant.ofEpochMilli(c.get("toDate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate());
            o.addProperty("condition", Coupons.text(c, "condition"));
            tickets.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("moneyList", seed.get("amounts"));
        o.add("validActivityList", valid);
        o.add("invalidActivityList", invalid);
        o.add("ticketList", tickets);
        return o;
    }

    /**
     * body {commonCode, money, payType, chargeActivityNo, couponCode}: a recharge order with its payData, to be
     * paid by WeChat (2) or Alipay (3). An activity gives its tier for this amount; a coupon its reward from its minimum.
     */
    private Object prepay(StubServer.Request r) {
        Account a = r.account();
        String commonCode = r.string("commonCode");
        JsonObject store = store(commonCode);
        int money = r.integer("money", 0);
        if (money <= 0 || money > 5000) throw StubServer.ApiError.business("充值金额需在1至5000元之间");
        int payType = r.integer("payType", 0);
        if (payType != 2 && payType != 3) throw StubServer.ApiError.business("请选择微信或支付宝支付");
        long give = 0;
        String activityNo = r.string("chargeActivityNo"), couponCode = r.string("couponCode");
        if (activityNo != null && !activityNo.isEmpty()) {
            JsonObject activity = activities(commonCode).stream().filter(o -> Coupons.text(o, "chargeActivityNo").equals(activityNo))
                    .findFirst().orElseThrow(() -> StubServer.ApiError.business("该活动在本店不可用"));
            if (!forMember(activity, a)) throw StubServer.ApiError.business("该活动仅限娱乐卡会员");
            for (Map.Entry<String, JsonElement> tier : activity.getAsJsonObject("chargeRules").entrySet()) {
                JsonObject t = tier.getValue().getAsJsonObject();
                if (t.get("cash").getAsInt() == money && !t.get("isTicket").getAsBoolean()) give = t.get("giveCash").getAsLong() * 100;
            }
        } else if (couponCode != null && !couponCode.isEmpty()) {
            JsonObject c = coupons(a, commonCode).stream().filter(o -> Coupons.text(o, "code").equals(couponCode))
                    .findFirst().orElseThrow(() -> StubServer.ApiError.business("该优惠券在本店不可用"));
            if (money < c.get("minConsume").getAsInt()) throw StubServer.ApiError.business("未达到该优惠券的充值金额");
            give = c.get("giveValue").getAsLong() * 100;
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", String.format("RC%08d", nextOrder++));
        order.addProperty("userId", a.userId);
        order.addProperty("storeName", Coupons.text(store, "storeName"));
        order.addProperty("payType", payType);
        order.addProperty("money", money);
        order.addProperty("giveCents", give);
        order.addProperty("couponCode", activityNo != null && !activityNo.isEmpty() ? null : couponCode);
        order.addProperty("paid", false);
        // what the pay app is handed: WeChat's pay request or Alipay's order string
        String orderNo = order.get("orderNo").getAsString();
        if (payType == 2) order.add("payData", Meals.weChatPayData(server, "recharge", orderNo));
        else order.addProperty("payData", "out_trade_no=" + orderNo + "&total_amount=" + money + "&subject=recharge");
        orders.put(orderNo, order);
        return order;
    }

    /** body {zlTradeNo}: PayResultInfo: Init while the billing service says unpaid; once paid the balance is credited. */
    private Object result(StubServer.Request r) {
        Account a = r.account();
        JsonObject order = orders.get(r.string("zlTradeNo"));
        if (order == null || !order.get("userId").getAsString().equals(a.userId)) throw StubServer.ApiError.business("充值订单不存在");
        if (!order.get("paid").getAsBoolean() && billing.test(order)) {
            order.addProperty("paid", true);
            String couponCode = Coupons.text(order, "couponCode");
            if (!couponCode.isEmpty()) Coupons.use(server.coupons.find(a, couponCode));
            Wallet.credit(a, order.get("money").getAsLong() * 100, order.get("giveCents").getAsLong(), "充值", Coupons.text(order, "storeName"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", order.get("paid").getAsBoolean() ? "Success" : "Init");
        return o;
    }

    /** An AccountUsedDetail: IN for money paid in, OUT for a payment; the amounts are the parts' sizes. */
    private static JsonObject detailJson(Wallet.Movement m) {
        JsonObject o = new JsonObject();
        o.addProperty("type", m.cashCents + m.giveCents >= 0 ? "IN" : "OUT");
        o.addProperty("consumptionTypeName", m.title);
        o.addProperty("shopName", m.storeName);
        o.addProperty("serviceTime", TIME.format(Instant.ofEpochMilli(m.time)));
        o.addProperty("consumeCash", Math.abs(m.cashCents) / 100.0);
        o.addProperty("rechargeCash", Math.abs(m.giveCents) / 100.0);
        return o;
    }

    /** body {type: ALL, IN or OUT}: the movements of the last 30 days of that direction, newest first. */
    private Object detail(StubServer.Request r) {
        Account a = r.account();
        String type = r.string("type") == null ? "ALL" : r.string("type");
        long since = System.currentTimeMillis() - DETAIL_DAYS * Coupons.DAY;
        JsonArray list = new JsonArray();
        for (int i = a.movements.size() - 1; i >= 0; i--) {
            JsonObject o = detailJson(a.movements.get(i));
            if (a.movements.get(i).time >= since && (type.equals("ALL") || type.equals(o.get("type").getAsString()))) list.add(o);
        }
        return list;
    }

    /** body {month: yyyy-MM}: AccountUsedRemain: that month's movements, newest first, and its totals in and out. */
    private Object monthDetail(StubServer.Request r) {
        Account a = r.account();
        YearMonth month;
        try {
            month = YearMonth.parse(r.string("month"));
        } catch (RuntimeException e) {
            throw StubServer.ApiError.business("月份格式错误");
        }
        JsonArray bills = new JsonArray();
        int in = 0, out = 0;
        long inCents = 0, outCents = 0;
        for (int i = a.movements.size() - 1; i >= 0; i--) {
            Wallet.Movement m = a.movements.get(i);
            if (!YearMonth.from(Instant.ofEpochMilli(m.time).atZone(ZoneId.systemDefault())).equals(month)) continue;
            bills.add(detailJson(m));
            long cents = m.cashCents + m.giveCents;
            if (cents >= 0) { in++; inCents += cents; } else { out++; outCents -= cents; }
        }
        JsonObject o = new JsonObject();
        o.add("billList", bills);
        o.addProperty("consumeSum", out);
        o.addProperty("consumeCash", String.format("支出 ¥%.2f", outCents / 100.0));
        o.addProperty("rechargeSum", in);
        o.addProperty("rechargeCash", String.format("充值 ¥%.2f", inCents / 100.0));
        return o;
    }

    /** PayQRCode: a new pay code of the member's; the one before stops holding. */
    private Object payCode(StubServer.Request r) {
        Account a = r.account();
        String code = String.format("28%08d%08d", random.nextInt(100_000_000), random.nextInt(100_000_000));
        payCodes.put(a, code);
        JsonObject o = new JsonObject();
        o.addProperty("payCode", code);
        return o;
    }

    /** PayQRResult: the sum the till last took with the member's code, once; null cash while there is none. */
    private Object payResult(StubServer.Request r) {
        Long cents = tillPayments.remove(r.account());
        JsonObject o = new JsonObject();
        o.addProperty("cash", cents == null ? null : cents / 100.0);
        return o;
    }

    /**
     * The café's till (no call of the app's): body {payCode, cents, commonCode}: takes the cents from the
     * balance of the member whose current code it is.
     */
    private Object tillPay(StubServer.Request r) {
        String code = r.string("payCode");
        Account a = payCodes.entrySet().stream().filter(e -> e.getValue().equals(code)).map(Map.Entry::getKey)
                .findFirst().orElseThrow(() -> StubServer.ApiError.business("付款码无效"));
        long cents = r.integer("cents", 0);
        if (cents <= 0) throw StubServer.ApiError.business("金额无效");
        Wallet.pay(a, cents, "扫码支付", Coupons.text(store(r.string("commonCode")), "storeName"));
        payCodes.remove(a);
        tillPayments.put(a, cents);
        return true;
    }
}
