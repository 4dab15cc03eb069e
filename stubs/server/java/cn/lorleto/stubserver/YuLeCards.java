// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * YuLe cards (娱乐卡): the cards on sale (seed "yuleCards": "onSale", each with its rights, price, term
 * in days and tier "level"), the member's cards, and the card coupons (seed "yuleCards": "coupons", by
 * mobile, each for the card types it names). A member with a bound card may buy a card unless they hold
 * a valid card of a higher tier or have bought it "rebuyLimit" times (0: no limit). A card is paid from
 * the balance; a coupon takes its value off the price. A card of a type the member holds extends it.
 * The purchase joins the member's card orders. WeChat and Alipay are billing services: their stand-in
 * answers that the payment is not done.
 */
final class YuLeCards {
    private static final int PAY_WALLET = 1;

    private static final class Card {
        final String type;
        LocalDate end;

        Card(String type, LocalDate end) {
            this.type = type;
            this.end = end;
        }
    }

    private final StubServer server;
    private final JsonObject seed;
    /** userId → the member's cards. */
    private final Map<String, List<Card>> cards = new HashMap<>();
    /** userId + "/" + card type → how many times it was bought. */
    private final Map<String, Integer> bought = new HashMap<>();
    /** userId → the member's unused coupons. */
    private final Map<String, List<JsonObject>> coupons = new HashMap<>();
    private int nextOrder = 1;

    YuLeCards(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("yuleCards");
    }

    void register() {
        server.route("POST", "/wywk/yuleka/list/v141", this::list);
        server.route("POST", "/wywk/yuleka/checkBuyAvailable", this::checkBuyAvailable);
        server.route("POST", "/wywk/yuleka/getBenefitCardInfoByType", r -> onSale(r.string("cardType")));
        server.route("POST", "/wywk/coupon/getCardTicketsByUserAndVipType", this::cardCoupons);
    }

    private List<Card> cards(Account account) {
        return cards.computeIfAbsent(account.userId, id -> new ArrayList<>());
    }

    /** The types of the member's cards still valid today. */
    Set<String> validCardTypes(Account account) {
        Set<String> types = new LinkedHashSet<>();
        for (Card c : cards(account)) if (!c.end.isBefore(LocalDate.now())) types.add(c.type);
        return types;
    }

    private JsonObject onSale(String type) {
        for (JsonElement e : seed.getAsJsonArray("onSale")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("typeCode").getAsString().equals(type) && card.get("status").getAsInt() == 1) return card;
        }
        throw StubServer.ApiError.business("该卡暂未开售");
    }

    /** Why the member can't buy the card now, or null when they can. */
    private String unavailable(Account account, JsonObject card) {
        if (!account.bindCard) return "请先实名绑卡";
        int level = card.get("level").getAsInt();
        for (String type : validCardTypes(account)) {
            if (level > 0 && onSale(type).get("level").getAsInt() > level) return "您已拥有更高等级的娱乐卡";
        }
        int limit = card.get("rebuyLimit").getAsInt();
        if (limit > 0 && bought.getOrDefault(account.userId + "/" + card.get("typeCode").getAsString(), 0) >= limit) {
            return "已达购买次数上限";
        }
        return null;
    }

    /** The cards on sale, with the member's own valid ones marked and their end (ms). */
    private Object list(StubServer.Request r) {
        Account account = r.account();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("onSale")) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("status").getAsInt() != 1) continue;
            String type = card.get("typeCode").getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            Card own = null;
            for (Card c : cards(account)) if (c.type.equals(type) && !c.end.isBefore(LocalDate.now())) own = c;
            o.addProperty("alreadyOwned", own != null);
            o.addProperty("toDate", own == null ? null : own.end.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            list.add(o);
        }
        return list;
    }

    /** body {cardTypes}: for each type whether the member may buy it, and why not. */
    private Object checkBuyAvailable(StubServer.Request r) {
        Account account = r.account();
        JsonArray items = new JsonArray();
        for (JsonElement t : r.body.getAsJsonArray("cardTypes")) {
            String type = t.getAsString();
            String tip;
            try {
                tip = unavailable(account, onSale(type));
            } catch (StubServer.ApiError e) {
                tip = e.getMessage();
            }
            JsonObject o = new JsonObject();
            o.addProperty("cardType", type);
            o.addProperty("tip", tip);
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        return o;
    }

    private List<JsonObject> coupons(Account account) {
        return coupons.computeIfAbsent(account.userId, id -> {
            List<JsonObject> list = new ArrayList<>();
            JsonElement own = seed.getAsJsonObject("coupons").get(account.mobile);
            if (own != null) own.getAsJsonArray().forEach(e -> list.add(e.getAsJsonObject().deepCopy()));
            return list;
        });
    }

    private static boolean fits(JsonObject coupon, String type) {
        for (JsonElement t : coupon.getAsJsonArray("cardTypes")) if (t.getAsString().equals(type)) return true;
        return false;
    }

    /** body {vipType}: the member's unused coupons for that card type → YuLeCouponBody. */
    private Object cardCoupons(StubServer.Request r) {
        String type = r.string("vipType");
        JsonArray list = new JsonArray();
        for (JsonObject c : coupons(r.account())) if (fits(c, type)) list.add(c);
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * body {goodsCode, payType, ticketId}: buys the card with that goods code → {orderNo, payAmount}. The
     * path is the recharge's too: a body with a goods code is a card.
     */
    Object buy(StubServer.Request r) {
        Account account = r.account();
        JsonObject card = null;
        for (JsonElement e : seed.getAsJsonArray("onSale")) {
            if (e.getAsJsonObject().get("goodsCode").getAsString().equals(r.string("goodsCode"))) card = e.getAsJsonObject();
        }
        if (card == null) throw StubServer.ApiError.business("商品不存在");
        String type = card.get("typeCode").getAsString();
        String tip = unavailable(account, onSale(type));
        if (tip != null) throw StubServer.ApiError.business(tip);
        if (r.integer("payType", 0) != PAY_WALLET) throw StubServer.ApiError.business("支付未完成");
        JsonObject coupon = null;
        String ticketId = r.string("ticketId");
        if (ticketId != null && !ticketId.isEmpty()) {
            for (JsonObject c : coupons(account)) if (c.get("ticketId").getAsString().equals(ticketId) && fits(c, type)) coupon = c;
            if (coupon == null) throw StubServer.ApiError.business("优惠券不可用");
        }
        long price = Math.round(card.get("salePrice").getAsDouble() * 100);
        long off = coupon == null ? 0 : Math.min(price, Math.round(coupon.get("rewardValue").getAsDouble() * 100));
        String name = card.get("name").getAsString();
        Wallet.pay(account, price - off, "购买" + name, "线上购买");
        coupons(account).remove(coupon);
        bought.merge(account.userId + "/" + type, 1, Integer::sum);

        Card own = null;
        for (Card c : cards(account)) if (c.type.equals(type) && !c.end.isBefore(LocalDate.now())) own = c;
        LocalDate begin = own == null ? LocalDate.now() : own.end;
        if (own == null) cards(account).add(own = new Card(type, begin));
        own.end = begin.plusDays(card.get("validTerm").getAsInt());
        int top = 0;
        for (String t : validCardTypes(account)) top = Math.max(top, onSale(t).get("level").getAsInt());
        account.yuLeCardType = new String[]{"UNKNOWN", "GOLD", "PLATINUM", "DIAMOND"}[top];

        String orderNo = String.format("MC%05d", nextOrder++);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("cardOrderNo", "YK" + orderNo);
        order.addProperty("orderId", "YK" + orderNo);
        order.addProperty("cardType", type);
        order.addProperty("cardName", name);
        order.addProperty("beginDate", begin.toString());
        order.addProperty("expiredDate", own.end.toString());
        order.addProperty("buyChannel", "线上购买");
        order.addProperty("systemType", 1);
        order.addProperty("orderPayWay", "余额支付");
        order.addProperty("cardTotalAmount", yuan(price));
        order.addProperty("orderTotalAmount", yuan(price));
        order.addProperty("couponAmount", yuan(off));
        order.addProperty("realPayAmount", yuan(price - off));
        order.addProperty("ticketAmount", off / 100.0);
        server.orders.addMemberCard(r, order);
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", orderNo);
        o.addProperty("payAmount", (price - off) / 100.0);
        return o;
    }

    private static String yuan(long cents) {
        return String.format("¥%.2f", cents / 100.0);
    }
}
