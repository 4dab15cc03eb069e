// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Seat booking (seed "seats", by the store's commonCode): each store's seat areas, drawn as rows of seats
 * ("-" an aisle) or as rooms, their prices per hour, the seats out of use or held by members not in the
 * seed's accounts, the free minutes of a hold and the seats a member may hold at once. A seat is taken
 * while it is out of use, held, held by a waiting reservation (Orders) or a member is online on it
 * (Clients). A member chooses free seats, has the balance checked for the hold time asked and holds
 * them: the minutes beyond the day's free ones are paid from the balance at the seats' prices, and the
 * hold joins the member's reservations (Orders), which the order list shows and releases.
 */
final class Seats {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String PATH = "/surf-internet/api/holdseat/v2.1/";
    /** The app's HoldSeatOrderStatus of each reservation status (waiting, completed, cancelled, failed). */
    private static final Map<String, Integer> HOLD_STATUS = Map.of("0", 0, "1", 1, "2", 3, "3", 4, "4", 6);

    private final StubServer server;
    private final JsonObject seed;
    /** userId → the day the member last held seats with free minutes: they are free once a day. */
    private final Map<String, LocalDate> freeUsed = new HashMap<>();
    private final Random random = new Random();
    private int nextOrder = 1;

    Seats(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("seats");
    }

    void register() {
        server.route("GET", "/surf-internet/shop/get", r -> graph(r.string("commonCode")));
        server.route("GET", PATH + "hold-parameter", this::parameter);
        server.route("GET", PATH + "hold-order", r -> holdView(r.account(), find(r, r.string("orderNo"))));
        server.route("POST", PATH + "check-balance", this::checkBalance);
        server.route("POST", PATH + "order-generate", this::generate);
        // the seats are chosen with the store's code in the path: one route for each store
        for (String code : seed.keySet()) server.route("POST", PATH + "choose-seats/" + code, r -> choose(r, code));
    }

    private JsonObject store(String commonCode) {
        JsonElement config = commonCode == null ? null : seed.get(commonCode);
        if (config == null) throw StubServer.ApiError.business("该门店暂不支持订座");
        return config.getAsJsonObject();
    }

    private String storeText(String commonCode, String key) {
        for (JsonElement e : server.seed.getAsJsonArray("stores")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("commonCode").getAsString().equals(commonCode)) return s.get(key).getAsString();
        }
        return "";
    }

    /** The store's seats in order, each {clientNo, area, price (yuan per hour), x, y}; a room's seats share its row. */
    private static List<JsonObject> seats(JsonObject store) {
        List<JsonObject> seats = new ArrayList<>();
        for (JsonElement a : store.getAsJsonArray("areas")) {
            JsonObject area = a.getAsJsonObject();
            JsonArray rows = area.has("rows") ? area.getAsJsonArray("rows") : area.getAsJsonArray("rooms");
            for (int y = 0; y < rows.size(); y++) {
                JsonElement row = rows.get(y);
                List<String> nos = new ArrayList<>();
                if (row.isJsonArray()) row.getAsJsonArray().forEach(n -> nos.add(n.getAsString()));
                else nos.addAll(Arrays.asList(row.getAsString().split(" ")));
                for (int x = 0; x < nos.size(); x++) {
                    if (nos.get(x).equals("-")) continue;
                    JsonObject seat = new JsonObject();
                    seat.addProperty("clientNo", nos.get(x));
                    seat.add("area", area.get("name"));
                    seat.add("price", area.get("price"));
                    seat.addProperty("x", x);
                    seat.addProperty("y", y);
                    seats.add(seat);
                }
            }
        }
        return seats;
    }

    private static JsonObject seat(JsonObject store, String clientNo) {
        for (JsonObject s : seats(store)) if (s.get("clientNo").getAsString().equals(clientNo)) return s;
        return null;
    }

    private static boolean listed(JsonObject store, String key, String clientNo) {
        return store.has(key) && store.getAsJsonArray(key).contains(new JsonPrimitive(clientNo));
    }

    /** The app's ClientStatus of the seat now: 0 free, 1 a member online, 2 held, 4 out of use. */
    private int status(String commonCode, JsonObject store, String clientNo) {
        if (listed(store, "disabled", clientNo)) return 4;
        if (server.clients.inUse(commonCode, clientNo)) return 1;
        if (listed(store, "held", clientNo) || server.orders.heldSeats(commonCode).contains(clientNo)) return 2;
        return 0;
    }

    /** The seat as the app's Client: its area, price and state (clientState 0 free, 1 taken). */
    private JsonObject client(String commonCode, JsonObject store, JsonObject seat, int index) {
        String no = seat.get("clientNo").getAsString();
        int status = status(commonCode, store, no);
        JsonObject o = new JsonObject();
        o.add("roomName", seat.get("area"));
        o.addProperty("clientNo", no);
        o.addProperty("displayName", no);
        o.addProperty("clientIp", "10.0." + Integer.parseInt(commonCode.substring(1)) + "." + (index + 1));
        o.add("clientPrice", seat.get("price"));
        o.addProperty("status", status);
        o.addProperty("clientState", status == 0 ? 0 : 1);
        return o;
    }

    /** ?commonCode → StoreGraphSeat: each area with its seats as graph elements (x, y the seat's place), or its rooms. */
    private Object graph(String commonCode) {
        JsonObject store = store(commonCode);
        List<JsonObject> seats = seats(store);
        JsonArray areas = new JsonArray();
        for (JsonElement a : store.getAsJsonArray("areas")) {
            JsonObject area = a.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("areaName", area.get("name"));
            o.add("areaType", area.get("type"));
            JsonArray elements = new JsonArray();
            JsonArray rooms = new JsonArray();
            int columns = 1;
            for (int i = 0; i < seats.size(); i++) {
                JsonObject seat = seats.get(i);
                if (!seat.get("area").equals(area.get("name"))) continue;
                JsonObject client = client(commonCode, store, seat, i);
                int x = seat.get("x").getAsInt(), y = seat.get("y").getAsInt();
                columns = Math.max(columns, x + 1);
                if (area.has("rooms")) {
                    if (rooms.size() <= y) {
                        JsonObject room = new JsonObject();
                        room.add("clients", new JsonArray());
                        rooms.add(room);
                    }
                    rooms.get(y).getAsJsonObject().getAsJsonArray("clients").add(client);
                } else {
                    JsonObject element = new JsonObject();
                    element.addProperty("elementCode", "SEAT-" + client.get("clientNo").getAsString());
                    element.add("displayName", client.get("clientNo"));
                    element.addProperty("pointX", x);
                    element.addProperty("pointY", y);
                    element.addProperty("width", 1);
                    element.addProperty("height", 1);
                    element.add("clientInfo", client);
                    elements.add(element);
                }
            }
            o.addProperty("columns", columns);
            o.add("elements", elements);
            o.add("rooms", rooms);
            areas.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("areas", areas);
        return o;
    }

    private List<JsonObject> waiting(StubServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : server.orders.reservations(r)) if ("1".equals(o.get("orderStatus").getAsString())) list.add(o);
        return list;
    }

    /** Seats the member may still hold: the store's limit less those the member's waiting reservations hold. */
    private int remaining(StubServer.Request r, JsonObject store) {
        int held = 0;
        for (JsonObject o : waiting(r)) held += o.get("clientNos").getAsString().split(",").length;
        return Math.max(0, store.get("limit").getAsInt() - held);
    }

    private Integer cardType(Account a) {
        for (String type : server.yuleCards.validCardTypes(a)) return Integer.valueOf(type);
        return null;
    }

    private boolean usedToday(Account a) {
        return LocalDate.now().equals(freeUsed.get(a.userId));
    }

    /** The member's free minutes now: the store's, and a YuLe card's on top; none once used today. */
    private int freeMinutes(Account a, JsonObject store) {
        if (usedToday(a)) return 0;
        return store.get("freeMinutes").getAsInt() + (cardType(a) == null ? 0 : store.get("yuleCardMinutes").getAsInt());
    }

    /** ?commonCode → HoldSeatParameter: the member's waiting holds, the seats left to hold and the free minutes. */
    private Object parameter(StubServer.Request r) {
        Account a = r.account();
        JsonObject store = store(r.string("commonCode"));
        JsonArray orders = new JsonArray();
        for (JsonObject o : waiting(r)) orders.add(holdView(a, o));
        JsonObject o = new JsonObject();
        o.addProperty("chargingMode", 1);
        o.addProperty("seatFreeTime", freeMinutes(a, store));
        o.add("defaultFreeTime", store.get("freeMinutes"));
        o.add("yulekaExtraTime", store.get("yuleCardMinutes"));
        o.addProperty("badBehaviour", false);
        o.add("seatingOrder", orders);
        o.add("limitSeatNum", store.get("limit"));
        o.addProperty("remainingSeatNum", remaining(r, store));
        o.addProperty("supportReorder", true);
        return o;
    }

    private static List<String> clientNos(StubServer.Request r) {
        List<String> nos = new ArrayList<>();
        JsonElement list = r.body.get("clientNos");
        if (list != null && list.isJsonArray()) list.getAsJsonArray().forEach(e -> nos.add(e.getAsString()));
        return nos;
    }

    /** The seats asked for, each free and one of the store's, within the seats the member may hold; else an error of code. */
    private List<JsonObject> check(StubServer.Request r, String commonCode, JsonObject store, int code) {
        List<String> nos = clientNos(r);
        if (nos.isEmpty()) throw new StubServer.ApiError(code, "请选择座位");
        if (nos.size() > remaining(r, store)) {
            throw new StubServer.ApiError(code, "您最多还可预订" + remaining(r, store) + "个座位");
        }
        List<JsonObject> seats = new ArrayList<>();
        for (String no : nos) {
            JsonObject seat = seat(store, no);
            if (seat == null || status(commonCode, store, no) != 0) {
                throw new StubServer.ApiError(code, "座位" + no + "已被占用，请重新选择");
            }
            seats.add(seat);
        }
        return seats;
    }

    /** body {clientNos} → ConfirmSeatOrderInfo: the member's free minutes for these seats. */
    private Object choose(StubServer.Request r, String commonCode) {
        Account a = r.account();
        JsonObject store = store(commonCode);
        check(r, commonCode, store, StubServer.CODE_RESERVATION_CHOSE_FAILED);
        JsonObject o = new JsonObject();
        o.addProperty("cardType", cardType(a));
        o.addProperty("isBadBehaviour", false);
        o.addProperty("enjoyedDefaultFreeTime", usedToday(a));
        o.addProperty("enjoyedYulekaFreeTime", usedToday(a));
        o.add("defaultFreeTime", store.get("freeMinutes"));
        o.add("yulekaExtraTime", store.get("yuleCardMinutes"));
        o.addProperty("seatFreeTime", freeMinutes(a, store));
        o.add("maxFreeTime", store.get("maxMinutes"));
        return o;
    }

    /** The hold minutes asked for: steps of 30 up to the store's longest hold. */
    private static int holdTime(StubServer.Request r, JsonObject store, int code) {
        int minutes = r.integer("holdTime", 0);
        if (minutes <= 0 || minutes % 30 != 0 || minutes > store.get("maxMinutes").getAsInt()) {
            throw new StubServer.ApiError(code, "预留时长不可选");
        }
        return minutes;
    }

    /** A seat's fee in cents for the minutes beyond the free ones. */
    private static long fee(JsonObject seat, int minutes, int free) {
        return Math.round(seat.get("price").getAsDouble() * 100) * Math.max(0, minutes - free) / 60;
    }

    private long fee(List<JsonObject> seats, int minutes, int free) {
        long total = 0;
        for (JsonObject seat : seats) total += fee(seat, minutes, free);
        return total;
    }

    /** body {commonCode, clientNos, holdTime} → true when the balance pays the hold; a zero or short balance can't pay a fee. */
    private Object checkBalance(StubServer.Request r) {
        Account a = r.account();
        String commonCode = r.string("commonCode");
        JsonObject store = store(commonCode);
        int minutes = holdTime(r, store, StubServer.CODE_CHECK_BALANCE_FAILED);
        long fee = fee(check(r, commonCode, store, StubServer.CODE_CHECK_BALANCE_FAILED), minutes, freeMinutes(a, store));
        if (fee > 0 && Wallet.balance(a) == 0) {
            throw new StubServer.ApiError(StubServer.CODE_CHECK_BALANCE_ZERO, "账户余额为0，超出免费时长的预订请先充值");
        }
        if (Wallet.balance(a) < fee) {
            throw new StubServer.ApiError(StubServer.CODE_CHECK_BALANCE_FAILED,
                    String.format("余额不足，本次预订需支付¥%.2f", Account.yuan(fee)));
        }
        return true;
    }

    /**
     * body {commonCode, clientNos, holdTime} → ReservationOrderInfo: the seats are held from now for the
     * minutes asked, the fee paid from the balance, and the reservation joins the member's orders.
     */
    private Object generate(StubServer.Request r) {
        Account a = r.account();
        String commonCode = r.string("commonCode");
        JsonObject store = store(commonCode);
        int code = StubServer.CODE_GENERATE_ORDER_FAILED;
        int minutes = holdTime(r, store, code);
        List<JsonObject> seats = check(r, commonCode, store, code);
        int free = freeMinutes(a, store);
        long fee = fee(seats, minutes, free);
        if (Wallet.balance(a) < fee) throw new StubServer.ApiError(code, "余额不足，下单失败");
        String storeName = storeText(commonCode, "storeName");
        long cash = 0, give = 0;
        if (fee > 0) {
            Wallet.Movement paid = Wallet.pay(a, fee, "预约订座", storeName);
            cash = -paid.cashCents;
            give = -paid.giveCents;
        }
        if (free > 0) freeUsed.put(a.userId, LocalDate.now());

        LocalDateTime now = LocalDateTime.now();
        String begin = now.format(TIME), end = now.plusMinutes(minutes).format(TIME);
        List<String> nos = clientNos(r);
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", String.format("H%05d", nextOrder++));
        o.addProperty("clientNo", String.join(",", nos));
        o.addProperty("clientNos", String.join(",", nos));
        o.addProperty("holdseatNum", nos.size());
        o.addProperty("orderTime", begin);
        o.addProperty("orderEndTime", end);
        o.addProperty("orderRealPayAmount", Account.yuan(cash));
        o.addProperty("orderRealPayGivingAmount", Account.yuan(give));
        o.addProperty("orderStatus", "1");
        o.addProperty("orderStatusDesc", "待到店");
        o.addProperty("systemType", 2);
        o.addProperty("commonCode", commonCode);
        o.addProperty("storeName", storeName);
        o.addProperty("unlockCode", String.format("%04d", random.nextInt(10000)));
        o.addProperty("orderGift", 0);
        o.addProperty("paymentStatus", fee > 0 ? "2" : "3");
        o.addProperty("paymentStatusDesc", fee > 0 ? "已支付" : "免费");
        o.addProperty("paymentWay", 1);
        o.addProperty("paymentWayDesc", "余额支付");
        o.addProperty("beginTime", begin);
        o.addProperty("endTime", end);
        o.addProperty("totalFee", Account.yuan(fee));
        o.addProperty("costDesc", fee > 0 ? "超出免费时长按座位价格计费" : "免费预约");
        JsonObject info = new JsonObject();
        info.addProperty("storeName", storeName);
        info.addProperty("storeAddress", storeText(commonCode, "storeAddress"));
        info.addProperty("storeMobile", storeText(commonCode, "storeTel"));
        o.add("storeInfo", info);
        JsonArray seatInfos = new JsonArray();
        for (JsonObject seat : seats) {
            JsonObject s = new JsonObject();
            s.add("clientNo", seat.get("clientNo"));
            s.add("areaName", seat.get("area"));
            s.add("clientPrice", seat.get("price"));
            s.addProperty("seatStatus", 1);
            s.addProperty("seatStatusDesc", "预订成功");
            s.addProperty("clientSeatTips", "请于" + end + "前到店");
            s.addProperty("seatFee", Account.yuan(fee(seat, minutes, free)));
            seatInfos.add(s);
        }
        o.add("orderSeatInfos", seatInfos);
        o.add("failOrderSeatInfos", new JsonArray());
        server.orders.addReservation(r, o);
        return o;
    }

    private JsonObject find(StubServer.Request r, String orderNo) {
        for (JsonObject o : server.orders.reservations(r)) if (o.get("orderNo").getAsString().equals(orderNo)) return o;
        throw StubServer.ApiError.business("预约订单不存在");
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A reservation as the app's HoldSeatOrder (and HoldSeatResult): times in millis, fees in cents, a fee line a seat. */
    private JsonObject holdView(Account a, JsonObject order) {
        String commonCode = order.get("commonCode").getAsString();
        String status = order.get("orderStatus").getAsString();
        JsonArray nos = new JsonArray();
        JsonArray fees = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("orderSeatInfos")) {
            JsonObject seat = e.getAsJsonObject();
            nos.add(seat.get("clientNo"));
            JsonObject f = new JsonObject();
            f.add("orderNo", order.get("orderNo"));
            f.add("clientNo", seat.get("clientNo"));
            f.addProperty("subOrderNo", order.get("orderNo").getAsString() + "-" + fees.size());
            f.addProperty("price", Math.round(seat.get("seatFee").getAsDouble() * 100));
            f.addProperty("clientPrice", Math.round(seat.get("clientPrice").getAsDouble() * 100));
            f.add("loginTime", order.get("endTime"));
            f.add("endTime", order.get("endTime"));
            f.addProperty("commonCode", commonCode);
            f.addProperty("type", 1);
            // a released reservation's seats were cancelled by the member
            f.addProperty("seatStatus", status.equals("3") ? 5 : 1);
            f.add("areaName", seat.get("areaName"));
            fees.add(f);
        }
        if (nos.isEmpty()) for (String no : order.get("clientNos").getAsString().split(",")) nos.add(no);
        JsonObject o = new JsonObject();
        o.add("allFee", order.get("totalFee"));
        o.addProperty("beginTime", millis(order.get("orderTime").getAsString()));
        o.addProperty("endTime", millis(order.get("orderEndTime").getAsString()));
        o.add("clientNos", nos);
        o.addProperty("commonCode", commonCode);
        o.addProperty("mobile", a.mobile);
        o.add("orderNo", order.get("orderNo"));
        o.addProperty("status", HOLD_STATUS.getOrDefault(status, 5));
        o.addProperty("storeAddress", storeText(commonCode, "storeAddress"));
        o.add("storeName", order.get("storeName"));
        o.add("unlockCode", order.get("unlockCode"));
        o.addProperty("clientType", 1);
        o.add("systemType", order.get("systemType"));
        o.add("paymentStatus", order.get("paymentStatus"));
        o.addProperty("chargingMode", 1);
        o.add("orderGift", order.get("orderGift"));
        o.add("feeDetailBody", fees);
        o.addProperty("totalFee", Math.round(order.get("totalFee").getAsDouble() * 100));
        o.addProperty("storeLat", storeText(commonCode, "lat"));
        o.addProperty("storeLng", storeText(commonCode, "lng"));
        return o;
    }
}
