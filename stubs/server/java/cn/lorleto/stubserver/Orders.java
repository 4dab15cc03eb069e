// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A member's orders of each kind: mall orders and their after-sale applications, seat reservations,
 * member-card purchases and meal orders. They are seeded per mobile (seed "orders"; an order's
 * "createdMinutesAgo" dates it from the account's first look) and change by the member's actions:
 * cancelling and receiving mall orders, revoking after-sales and receiving exchanged goods, releasing
 * reservations, cancelling meal orders. Lists page from 1, newest first. An unpaid mall or meal order
 * closes once its pay window has passed. Payment itself is a billing service and stays unpaid here.
 */
final class Orders {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Mall order statuses: unpaid (physical, virtual), to be received, completed, cancelled, pay overtime. */
    private static final int MALL_UNPAY = 0, MALL_UNPAY_VIRTUAL = 1, MALL_UNRECEIVED = 3, MALL_COMPLETED = 4,
            MALL_CANCEL = 7, MALL_CANCEL_VIRTUAL = 8, MALL_OVERTIME = 9, MALL_OVERTIME_VIRTUAL = 10;
    /** After-sale statuses: applied (refund 0-2, return 3, exchange 4), revoked (15, 16, 17), exchange goods sent, exchanged. */
    private static final int REJECT_EXCHANGE_SENT = 29, REJECT_EXCHANGED = 31;
    /** Meal order statuses: unpaid, cancelled, closed. */
    private static final int MEAL_UNPAY = 0, MEAL_CANCEL = 3, MEAL_CLOSED = 5;
    /** A meal order's pay window in minutes. */
    private static final int MEAL_PAY_MINUTES = 15;

    /** One member's orders. */
    static final class Book {
        final List<JsonObject> mall = new ArrayList<>();
        final List<JsonObject> rejected = new ArrayList<>();
        final List<JsonObject> reservations = new ArrayList<>();
        final List<JsonObject> memberCards = new ArrayList<>();
        final List<JsonObject> meals = new ArrayList<>();
    }

    private final StubServer server;
    private final JsonObject seed;
    private final Map<String, Book> books = new HashMap<>();

    Orders(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("orders");
    }

    void register() {
        server.route("POST", "/mall-portal/order/list", this::mallList);
        server.route("POST", "/mall-portal/order/detail", r -> mallOrder(r, r.integer("orderId", 0)));
        server.route("POST", "/mall-portal/order/cancelUserOrder", this::cancelMall);
        server.route("POST", "/mall-portal/order/confirmReceiveOrder", this::receiveMall);
        server.route("POST", "/mall-portal/order/deliveryTrace", this::deliveryTrace);
        // body {pageIndex, pageSize, orderId}: without an orderId, all of the member's applications
        server.route("POST", "/mall-portal/returnApply/list", r -> page(r, book(r).rejected,
                o -> r.integer("orderId") == null || o.get("orderId").getAsInt() == r.integer("orderId"), "list"));
        server.route("POST", "/mall-portal/returnApply/detail", r -> rejected(r));
        server.route("POST", "/mall-portal/returnApply/processInfo", r -> rejected(r).get("process"));
        server.route("POST", "/mall-portal/returnApply/revocation", this::revokeRejected);
        server.route("POST", "/mall-portal/returnApply/confirmReceivingGoods4Customer", this::receiveExchanged);
        server.route("GET", "/surf-internet/api/holdseat/v2.1/order-records", this::reservationList);
        server.route("PUT", "/surf-internet/api/holdseat/v2.1/order-cancel", this::releaseReservation);
        // a reservation's detail is read by its number in the path: one route for each seeded number
        for (Map.Entry<String, JsonElement> member : seed.entrySet()) {
            JsonElement list = member.getValue().getAsJsonObject().get("reservations");
            if (list == null) continue;
            for (JsonElement e : list.getAsJsonArray()) {
                String orderNo = e.getAsJsonObject().get("orderNo").getAsString();
                server.route("GET", "/surf-internet/api/holdseat/v2.1/order-info/" + orderNo,
                        r -> find(book(r).reservations, "orderNo", orderNo, "预约订单不存在"));
            }
        }
        server.route("GET", "/wallet-web/api/yuleka/orderList", r -> page(r, book(r).memberCards, o -> true, "list"));
        server.route("GET", "/wallet-web/api/yuleka/orderInfo",
                r -> find(book(r).memberCards, "orderNo", r.string("orderNo"), "购买记录不存在"));
        server.route("POST", "/self-help-order/order/list", this::mealList);
        server.route("POST", "/self-help-order/order/detail", r -> meal(r));
        server.route("POST", "/self-help-order/order/cancelOrder", this::cancelMeal);
    }

    /** The member's orders, copied from the seed of their mobile when first asked for. */
    Book book(StubServer.Request r) {
        Account account = r.account();
        return books.computeIfAbsent(account.userId, id -> {
            Book book = new Book();
            JsonElement own = seed.get(account.mobile);
            if (own != null) {
                JsonObject o = own.getAsJsonObject();
                copy(o, "mall", book.mall);
                copy(o, "rejected", book.rejected);
                copy(o, "reservations", book.reservations);
                copy(o, "memberCards", book.memberCards);
                copy(o, "meals", book.meals);
            }
            return book;
        });
    }

    /** A reservation made now joins the member's orders; its detail is read by its number in the path. */
    void addReservation(StubServer.Request r, JsonObject order) {
        book(r).reservations.add(order);
        String orderNo = order.get("orderNo").getAsString();
        server.route("GET", "/surf-internet/api/holdseat/v2.1/order-info/" + orderNo,
                q -> find(book(q).reservations, "orderNo", orderNo, "预约订单不存在"));
    }

    /** The seats of the store that the members' waiting reservations hold. */
    Set<String> heldSeats(String commonCode) {
        Set<String> held = new HashSet<>();
        for (Book book : books.values()) {
            for (JsonObject o : book.reservations) {
                if (o.get("commonCode").getAsString().equals(commonCode) && "1".equals(o.get("orderStatus").getAsString())) {
                    held.addAll(Arrays.asList(o.get("clientNos").getAsString().split(",")));
                }
            }
        }
        return held;
    }

    /** A member-card purchase made now joins the member's orders. */
    void addMemberCard(StubServer.Request r, JsonObject order) {
        book(r).memberCards.add(order);
    }

    private static void copy(JsonObject from, String key, List<JsonObject> to) {
        JsonElement list = from.get(key);
        if (list == null) return;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonElement age = o.remove("createdMinutesAgo");
            if (age != null) o.addProperty("createTime", LocalDateTime.now().minusMinutes(age.getAsLong()).format(TIME));
            to.add(o);
        }
    }

    /** A page of the list (newest first, pageIndex from 1) under key, or the bare array when key is null. */
    private static Object page(StubServer.Request r, List<JsonObject> all, Predicate<JsonObject> filter, String key) {
        int index = Math.max(r.integer("pageIndex", 1), 1);
        int size = Math.max(r.integer("pageSize", 20), 1);
        List<JsonObject> kept = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (filter.test(all.get(i))) kept.add(all.get(i));
        }
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(kept.size(), index * size); i++) page.add(kept.get(i));
        if (key == null) return page;
        JsonObject o = new JsonObject();
        o.addProperty("bizCode", 0);
        o.add(key, page);
        return o;
    }

    private static JsonObject find(List<JsonObject> all, String key, String value, String missing) {
        for (JsonObject o : all) {
            if (o.get(key).getAsString().equals(value)) return o;
        }
        throw StubServer.ApiError.business(missing);
    }

    private static int status(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static boolean passed(JsonObject o, long minutes) {
        return LocalDateTime.parse(o.get("createTime").getAsString(), TIME).plusMinutes(minutes).isBefore(LocalDateTime.now());
    }

    /** The member's meal orders, oldest first, each as its detail shows it now (the home page's card). */
    List<JsonObject> meals(StubServer.Request r) {
        List<JsonObject> meals = book(r).meals;
        meals.forEach(Orders::mealView);
        return meals;
    }

    /** The member's reservations, oldest first (the home page's card). */
    List<JsonObject> reservations(StubServer.Request r) {
        return book(r).reservations;
    }

    // ---- mall orders -------------------------------------------------------------------------

    /** An unpaid order whose pay window (normalOrderOvertime minutes) has passed is closed first. */
    private static JsonObject closeIfOvertime(JsonObject order) {
        int status = status(order, "status");
        if ((status == MALL_UNPAY || status == MALL_UNPAY_VIRTUAL) && passed(order, order.get("normalOrderOvertime").getAsLong())) {
            order.addProperty("status", status == MALL_UNPAY ? MALL_OVERTIME : MALL_OVERTIME_VIRTUAL);
        }
        return order;
    }

    private Object mallList(StubServer.Request r) {
        Integer wanted = r.integer("status");
        List<JsonObject> all = book(r).mall;
        all.forEach(Orders::closeIfOvertime);
        return page(r, all, o -> wanted == null || wanted < 0 || status(o, "status") == wanted, "list");
    }

    private JsonObject mallOrder(StubServer.Request r, int id) {
        for (JsonObject o : book(r).mall) {
            if (status(o, "id") == id) return closeIfOvertime(o);
        }
        throw StubServer.ApiError.business("订单不存在");
    }

    private Object cancelMall(StubServer.Request r) {
        JsonObject order = mallOrder(r, r.integer("orderId", 0));
        int status = status(order, "status");
        if (status != MALL_UNPAY && status != MALL_UNPAY_VIRTUAL) throw StubServer.ApiError.business("订单当前状态不可取消");
        order.addProperty("status", status == MALL_UNPAY ? MALL_CANCEL : MALL_CANCEL_VIRTUAL);
        return 1;
    }

    private Object receiveMall(StubServer.Request r) {
        JsonObject order = mallOrder(r, r.integer("orderId", 0));
        if (status(order, "status") != MALL_UNRECEIVED) throw StubServer.ApiError.business("订单当前状态不可确认收货");
        order.addProperty("status", MALL_COMPLETED);
        order.addProperty("receiveTime", LocalDateTime.now().format(TIME));
        return 1;
    }

    /** The logistics of one of the member's orders (or after-sales) by its waybill number. */
    private Object deliveryTrace(StubServer.Request r) {
        String sn = r.string("deliverySn");
        Book book = book(r);
        List<JsonObject> shipped = new ArrayList<>(book.mall);
        shipped.addAll(book.rejected);
        for (JsonObject o : shipped) {
            if (o.has("deliverySn") && !o.get("deliverySn").isJsonNull() && o.get("deliverySn").getAsString().equals(sn)) {
                return o.get("transport");
            }
        }
        throw StubServer.ApiError.business("未查询到物流信息");
    }

    // ---- after-sales -------------------------------------------------------------------------

    private JsonObject rejected(StubServer.Request r) {
        return find(book(r).rejected, "id", String.valueOf(r.integer("applyId", 0)), "售后申请不存在");
    }

    /**
     * An application still waiting for review (statuses 0 to 4), refused (13, 14) or approved and waiting
     * for the goods (24, 26) can be revoked: a refund's (type 1) becomes 15, a return's 16, an exchange's (4) 17.
     */
    private Object revokeRejected(StubServer.Request r) {
        JsonObject apply = rejected(r);
        int status = status(apply, "status");
        if (status > 4 && status != 13 && status != 14 && status != 24 && status != 26) {
            throw StubServer.ApiError.business("售后申请当前状态不可撤销");
        }
        int type = status(apply, "applyType");
        apply.addProperty("status", type == 1 ? 15 : type == 4 ? 17 : 16);
        return apply;
    }

    private Object receiveExchanged(StubServer.Request r) {
        JsonObject apply = rejected(r);
        if (status(apply, "status") != REJECT_EXCHANGE_SENT) throw StubServer.ApiError.business("售后申请当前状态不可确认收货");
        apply.addProperty("status", REJECT_EXCHANGED);
        return 1;
    }

    // ---- reservations ------------------------------------------------------------------------

    private Object reservationList(StubServer.Request r) {
        return page(r, book(r).reservations, o -> true, "list");
    }

    /** A reservation waiting for the member ("1") is released: cancelled. */
    private Object releaseReservation(StubServer.Request r) {
        JsonObject order = find(book(r).reservations, "orderNo", r.string("orderNo"), "预约订单不存在");
        if (!"1".equals(order.get("orderStatus").getAsString())) throw StubServer.ApiError.business("预约订单当前状态不可释放");
        order.addProperty("orderStatus", "3");
        order.addProperty("orderStatusDesc", "已取消");
        return true;
    }

    // ---- meal orders -------------------------------------------------------------------------

    /** An unpaid meal order closes once its pay window has passed; the list's fields are kept beside the detail's. */
    private static JsonObject mealView(JsonObject order) {
        if (status(order, "orderStatus") == MEAL_UNPAY && passed(order, MEAL_PAY_MINUTES)) {
            order.addProperty("orderStatus", MEAL_CLOSED);
        }
        order.addProperty("status", status(order, "orderStatus"));
        order.add("goodsVoList", order.get("goodsList"));
        return order;
    }

    /** statusList holds the statuses asked for; "0" (or none) asks for all. */
    private Object mealList(StubServer.Request r) {
        List<String> wanted = new ArrayList<>();
        JsonElement list = r.body.get("statusList");
        if (list != null && list.isJsonArray()) list.getAsJsonArray().forEach(e -> wanted.add(e.getAsString()));
        boolean all = wanted.isEmpty() || wanted.contains("0");
        List<JsonObject> orders = book(r).meals;
        orders.forEach(Orders::mealView);
        return page(r, orders, o -> all || wanted.contains(o.get("orderStatus").getAsString()), null);
    }

    private JsonObject meal(StubServer.Request r) {
        return mealView(find(book(r).meals, "orderNo", r.string("orderNo"), "订单不存在"));
    }

    private Object cancelMeal(StubServer.Request r) {
        JsonObject order = meal(r);
        if (status(order, "orderStatus") != MEAL_UNPAY) throw StubServer.ApiError.business("订单当前状态不可取消");
        order.addProperty("orderStatus", MEAL_CANCEL);
        return true;
    }
}
