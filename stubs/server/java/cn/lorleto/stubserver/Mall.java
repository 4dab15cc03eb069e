// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The mall (seed "mall"): its page, categories and goods with their SKUs and stock; each member's
 * cart, delivery addresses and used mall coupons; buying (a confirm page computed from the goods, the
 * coupons and the member's points, then an order in the member's mall orders) and after-sale
 * applications, which go into the member's applications and move as the app's calls move them.
 * Stock, points (recorded among the member's points) and coupons are taken when an order is paid.
 * Payment by Alipay or WeChat is a billing service: its trades stay unpaid. An order with nothing left
 * to pay is paid at once.
 */
final class Mall {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String ZERO_PAY = "ZERO_PAY";
    /** Goods types: physical, virtual, coupon pack. */
    private static final int PHYSICAL = 1, VIRTUAL = 2;
    /** Cart line status: valid, off the shelf, sold out. */
    private static final int CART_VALID = 0, CART_OFF_SHELF = 1, CART_SOLD_OUT = 2;
    /** After-sale types: refund only, return and refund, return, exchange. */
    private static final int REFUND = 1, EXCHANGE = 4;
    /** Minutes an unpaid mall order waits for its payment. */
    private static final int PAY_MINUTES = 30;

    /** One member's mall state. */
    private static final class Member {
        final List<JsonObject> cart = new ArrayList<>();
        final List<JsonObject> addresses = new ArrayList<>();
        final Set<String> usedCoupons = new HashSet<>();
        final Set<String> proofs = new HashSet<>();
        /** The goods line of the last "buy now" confirm page. */
        JsonObject purchase;
    }

    private final StubServer server;
    private final Orders orders;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> goods = new LinkedHashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private int nextId = 1000;

    Mall(StubServer server, Orders orders) {
        this.server = server;
        this.orders = orders;
        this.seed = server.seedObject("mall");
        JsonElement list = seed.get("goods");
        if (list != null) list.getAsJsonArray().forEach(e -> goods.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().deepCopy()));
    }

    void register() {
        server.route("POST", "/mall-portal/home-page/content", this::home);
        server.route("POST", "/mall-portal/product/getCategoryList", r -> seed.get("categories"));
        server.route("POST", "/mall-portal/product/getProductListByCategoryId", this::categoryGoods);
        server.route("POST", "/mall-portal/product/detail", r -> detail(r, goods(r.integer("goodsId", 0))));
        server.route("POST", "/user/recharge/payway/list", r -> seed.get("payWays"));

        server.route("POST", "/mall-portal/cart/add", this::addCart);
        server.route("POST", "/mall-portal/cart/cartCount", r -> cartCount(member(r)));
        server.route("POST", "/mall-portal/cart/list", this::cartList);
        server.route("POST", "/mall-portal/cart/detail", r -> cartLine(r, line(r, r.integer("id", 0))));
        server.route("POST", "/mall-portal/cart/update/quantity", this::updateQuantity);
        server.route("POST", "/mall-portal/cart/update/attr", this::updateSku);
        server.route("POST", "/mall-portal/cart/update/selectFlag", this::updateSelect);
        server.route("POST", "/mall-portal/cart/delete", this::deleteCart);
        server.route("POST", "/mall-portal/cart/clearInvalidProducts", this::clearInvalid);

        server.route("POST", "/mall-portal/member/address/list", r -> addresses(member(r)));
        server.route("POST", "/mall-portal/member/address/save", this::saveAddress);
        server.route("POST", "/mall-portal/member/address/delete", this::deleteAddress);

        server.route("POST", "/mall-portal/order/immediatePurchaseConfirmOrder", this::confirmPurchase);
        server.route("POST", "/mall-portal/order/generateConfirmOrder", this::confirmCart);
        server.route("POST", "/mall-portal/order/generateOrder", this::createOrder);
        server.route("POST", "/mall-portal/order/status", this::tradeStatus);
        server.route("POST", "/mall-portal/payment/callPayParams", r -> prePay(r, order(r, "groupOrderSn", r.string("groupOrderSn")), true));
        server.route("POST", "/mall-portal/payment/callPayParamsByOrderId", r -> prePay(r, order(r, "id", r.string("orderId")), false));

        server.route("POST", "/mall-portal/returnApply/preDetail", r -> applyInfo(r, order(r, "id", r.string("orderId"))));
        server.route("POST", "/mall-portal/returnApply/applyReason", r -> seed.get("reasons"));
        server.route("POST", "/mall-portal/returnApply/confirmRefund", this::confirmRefund);
        server.route("POST", "/mall-portal/returnApply/uploadImg", this::uploadProof);
        server.route("POST", "/mall-portal/returnApply/deleteImg", r -> member(r).proofs.remove(r.string("url")));
        server.route("POST", "/mall-portal/returnApply/submitApply", this::submitApply);
        server.route("POST", "/mall-portal/returnApply/submitDelivery", this::submitDelivery);
    }

    private Member member(StubServer.Request r) {
        Account account = r.account();
        return members.computeIfAbsent(account.userId, id -> {
            Member m = new Member();
            JsonElement own = seed.getAsJsonObject("addresses").get(account.mobile);
            if (own != null) own.getAsJsonArray().forEach(e -> m.addresses.add(e.getAsJsonObject().deepCopy()));
            return m;
        });
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static int integer(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static double amount(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JsonObject goods(int id) {
        JsonObject g = goods.get(id);
        if (g == null) throw StubServer.ApiError.business("商品不存在");
        return g;
    }

    private static boolean onShelf(JsonObject g) {
        return integer(g, "status", 1) == 1;
    }

    private static JsonObject sku(JsonObject g, Integer skuId) {
        for (JsonElement e : g.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject();
            if (skuId == null || skuId == 0 || s.get("skuId").getAsInt() == skuId) return s;
        }
        throw StubServer.ApiError.business("商品规格不存在");
    }

    private static long stock(JsonObject g) {
        long stock = 0;
        for (JsonElement e : g.getAsJsonArray("skus")) stock += e.getAsJsonObject().get("stock").getAsLong();
        return stock;
    }

    /** A spec's values joined in the order of the goods' specs, as the app's SKU keys are. */
    private static String skuKey(JsonObject s) {
        List<String> values = new ArrayList<>();
        s.getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
        return String.join(":", values);
    }

    /** How many more of the goods the member may buy: the limit less what their live orders hold (a visitor: the limit). */
    private int canBuy(StubServer.Request r, JsonObject g) {
        int limit = integer(g, "limitNum", 0);
        if (limit <= 0) return Integer.MAX_VALUE;
        if (server.accounts.byToken(r.token) == null) return limit;
        int bought = 0;
        for (JsonObject order : orders.book(r).mall) {
            int status = order.get("status").getAsInt();
            if (status >= 7 && status <= 10) continue;
            for (JsonElement item : order.getAsJsonArray("orderItemList")) {
                JsonObject i = item.getAsJsonObject();
                if (i.get("productId").getAsInt() == g.get("id").getAsInt()) bought += i.get("selectCount").getAsInt();
            }
        }
        return Math.max(limit - bought, 0);
    }

    private void addLimits(StubServer.Request r, JsonObject g, JsonObject to) {
        JsonObject limit = null;
        if (integer(g, "limitNum", 0) > 0) {
            limit = new JsonObject();
            limit.addProperty("limitType", 1);
            limit.addProperty("limitNum", g.get("limitNum").getAsInt());
            limit.addProperty("canBuyLimitNum", canBuy(r, g));
        }
        to.add("sellLimitInfo", limit);
        to.add("sellLimitForCrowdInfo", null);
        JsonObject shops = null;
        if (g.has("limitShops")) {
            shops = new JsonObject();
            shops.add("limitShops", g.get("limitShops"));
        }
        to.add("sellLimitForShopInfo", shops);
    }

    /** The goods as a list shows them (MallGoods), priced by its first SKU. */
    private JsonObject listItem(StubServer.Request r, JsonObject g) {
        JsonObject s = sku(g, null);
        JsonObject o = new JsonObject();
        o.add("id", g.get("id"));
        o.add("skuId", s.get("skuId"));
        o.add("name", g.get("name"));
        o.addProperty("sn", "P" + g.get("id").getAsInt());
        o.add("pic", g.get("pic"));
        o.add("price", s.get("originPrice"));
        o.add("promotionPrice", s.get("price"));
        o.add("productScore", s.get("score"));
        o.add("productType", g.get("productType"));
        o.add("sale", g.get("sale"));
        o.addProperty("stock", stock(g));
        o.addProperty("num", 0);
        addLimits(r, g, o);
        return o;
    }

    private Object home(StubServer.Request r) {
        JsonObject o = new JsonObject();
        o.add("categoryData", seed.get("home"));
        JsonArray recommend = new JsonArray();
        for (JsonElement id : seed.getAsJsonArray("recommend")) {
            JsonObject g = goods(id.getAsInt());
            if (onShelf(g)) recommend.add(listItem(r, g));
        }
        o.add("productResults", recommend);
        return o;
    }

    private Object categoryGoods(StubServer.Request r) {
        int categoryId = r.integer("categoryId", 0);
        JsonArray list = new JsonArray();
        for (JsonObject g : goods.values()) {
            if (onShelf(g) && g.get("categoryId").getAsInt() == categoryId) list.add(listItem(r, g));
        }
        JsonObject o = new JsonObject();
        o.add("productList", list);
        return o;
    }

    private Object detail(StubServer.Request r, JsonObject g) {
        JsonObject first = sku(g, null);
        JsonObject o = new JsonObject();
        o.add("productId", g.get("id"));
        o.add("name", g.get("name"));
        o.add("productType", g.get("productType"));
        o.addProperty("productStatus", integer(g, "status", 1));
        o.add("albumPics", g.get("albumPics"));
        o.add("price", first.get("originPrice"));
        o.add("promotionPrice", first.get("price"));
        o.add("productScore", first.get("score"));
        o.addProperty("transportationFee", 0);
        o.addProperty("transportationType", 0);
        JsonArray pics = new JsonArray();
        g.getAsJsonArray("detailPics").forEach(p -> {
            JsonObject pic = new JsonObject();
            pic.add("url", p);
            pics.add(pic);
        });
        o.add("productDetailImgUrlList", pics);
        o.add("productPriceDesc", g.get("priceDesc"));
        o.add("productBuyNotice", g.get("buyNotice"));
        o.add("serviceExplain", g.get("services"));
        o.add("productBuyNoticeList", g.get("notices"));
        o.add("skuShowMap", g.get("specs"));
        JsonArray skus = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("skus")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject sku = new JsonObject();
            sku.add("skuId", s.get("skuId"));
            sku.addProperty("skuKey", skuKey(s));
            sku.add("pic", g.get("pic"));
            sku.add("price", s.get("price"));
            sku.add("originPrice", s.get("originPrice"));
            sku.add("score", s.get("score"));
            sku.add("stock", s.get("stock"));
            sku.addProperty("sale", 0);
            skus.add(sku);
        }
        o.add("skuGroupMap", skus);
        o.addProperty("defaultSkuGroup", skuKey(first));
        o.add("defaultSkuId", first.get("skuId"));
        o.add("sale", g.get("sale"));
        o.addProperty("stock", stock(g));
        o.addProperty("num", 1);
        addLimits(r, g, o);
        return o;
    }

    // ---- cart --------------------------------------------------------------------------------

    private static int cartCount(Member m) {
        int count = 0;
        for (JsonObject line : m.cart) count += line.get("quantity").getAsInt();
        return count;
    }

    private JsonObject line(StubServer.Request r, int id) {
        for (JsonObject line : member(r).cart) if (line.get("id").getAsInt() == id) return line;
        throw StubServer.ApiError.business("购物车商品不存在");
    }

    /** A quantity the goods can take: at least 1, within the SKU's stock and the member's limit. */
    private void checkQuantity(StubServer.Request r, JsonObject g, JsonObject s, int quantity) {
        if (!onShelf(g)) throw StubServer.ApiError.business("商品已下架");
        if (quantity < 1) throw StubServer.ApiError.business("商品数量不正确");
        if (quantity > s.get("stock").getAsLong()) throw StubServer.ApiError.business("商品库存不足");
        int canBuy = canBuy(r, g);
        if (quantity > canBuy) throw StubServer.ApiError.business(canBuy == 0 ? "您已达到限购数量" : "每人限购" + g.get("limitNum").getAsInt() + "件");
    }

    /** body {productId, productSkuId, quantity}: a line of the same SKU grows. → the cart's count */
    private Object addCart(StubServer.Request r) {
        Member m = member(r);
        JsonObject g = goods(r.integer("productId", 0));
        JsonObject s = sku(g, r.integer("productSkuId"));
        int quantity = r.integer("quantity", 1);
        JsonObject same = null;
        for (JsonObject line : m.cart) if (line.get("productSkuId").getAsInt() == s.get("skuId").getAsInt()) same = line;
        int total = quantity + (same == null ? 0 : same.get("quantity").getAsInt());
        checkQuantity(r, g, s, total);
        if (same == null) {
            same = new JsonObject();
            same.addProperty("id", ++nextId);
            same.add("productId", g.get("id"));
            same.add("productSkuId", s.get("skuId"));
            same.addProperty("selectFlag", 1);
            m.cart.add(same);
        }
        same.addProperty("quantity", total);
        return cartCount(m);
    }

    private int cartStatus(JsonObject line) {
        JsonObject g = goods(line.get("productId").getAsInt());
        if (!onShelf(g)) return CART_OFF_SHELF;
        return sku(g, line.get("productSkuId").getAsInt()).get("stock").getAsLong() <= 0 ? CART_SOLD_OUT : CART_VALID;
    }

    /** A cart line as the app reads it (MallCarGoods). */
    private JsonObject cartLine(StubServer.Request r, JsonObject line) {
        JsonObject g = goods(line.get("productId").getAsInt());
        JsonObject s = sku(g, line.get("productSkuId").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", line.get("id"));
        o.addProperty("memberId", Integer.parseInt(r.account().userId));
        o.add("productId", g.get("id"));
        o.add("productName", g.get("name"));
        o.add("productSubTitle", g.get("priceDesc"));
        o.add("expiredDate", g.get("expiredDate"));
        o.addProperty("productSkuVal", skuKey(s));
        o.add("productSkuId", s.get("skuId"));
        o.add("productPic", g.get("pic"));
        o.add("price", s.get("price"));
        o.add("productCategoryId", g.get("categoryId"));
        o.add("productType", g.get("productType"));
        o.addProperty("productSn", "P" + g.get("id").getAsInt());
        o.addProperty("transportationType", 0);
        o.addProperty("transportationFee", 0.0);
        o.add("productScore", s.get("score"));
        o.addProperty("remark", "");
        o.add("quantity", line.get("quantity"));
        o.add("skuShowMap", g.get("specs"));
        o.add("skuGroupMap", ((JsonObject) detail(r, g)).get("skuGroupMap"));
        o.add("stoke", s.get("stock"));
        o.add("selectFlag", line.get("selectFlag"));
        o.addProperty("cartStatus", cartStatus(line));
        o.addProperty("state", 0);
        addLimits(r, g, o);
        return o;
    }

    private Object cartList(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject line : member(r).cart) list.add(cartLine(r, line));
        return list;
    }

    private Object updateQuantity(StubServer.Request r) {
        JsonObject line = line(r, r.integer("id", 0));
        JsonObject g = goods(line.get("productId").getAsInt());
        int quantity = r.integer("quantity", 0);
        checkQuantity(r, g, sku(g, line.get("productSkuId").getAsInt()), quantity);
        line.addProperty("quantity", quantity);
        return cartCount(member(r));
    }

    /** body {id, productSkuId}: the line takes another SKU of its goods, joining a line of that SKU. */
    private Object updateSku(StubServer.Request r) {
        Member m = member(r);
        JsonObject line = line(r, r.integer("id", 0));
        JsonObject g = goods(line.get("productId").getAsInt());
        JsonObject s = sku(g, r.integer("productSkuId", -1));
        for (JsonObject other : new ArrayList<>(m.cart)) {
            if (other != line && other.get("productSkuId").getAsInt() == s.get("skuId").getAsInt()) {
                line.addProperty("quantity", line.get("quantity").getAsInt() + other.get("quantity").getAsInt());
                m.cart.remove(other);
            }
        }
        checkQuantity(r, g, s, line.get("quantity").getAsInt());
        line.add("productSkuId", s.get("skuId"));
        return cartCount(m);
    }

    private static List<Integer> ids(StubServer.Request r, String key) {
        List<Integer> ids = new ArrayList<>();
        JsonElement e = r.body.get(key);
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(i -> ids.add(i.getAsInt()));
        return ids;
    }

    private Object updateSelect(StubServer.Request r) {
        List<Integer> ids = ids(r, "ids");
        int flag = r.integer("selectFlag", 0);
        for (JsonObject line : member(r).cart) if (ids.contains(line.get("id").getAsInt())) line.addProperty("selectFlag", flag);
        return cartCount(member(r));
    }

    private Object deleteCart(StubServer.Request r) {
        List<Integer> ids = ids(r, "ids");
        member(r).cart.removeIf(line -> ids.contains(line.get("id").getAsInt()));
        return cartCount(member(r));
    }

    private Object clearInvalid(StubServer.Request r) {
        member(r).cart.removeIf(line -> cartStatus(line) != CART_VALID);
        return cartCount(member(r));
    }

    // ---- addresses ---------------------------------------------------------------------------

    /** The member's addresses, the default one first. */
    private static JsonArray addresses(Member m) {
        JsonArray list = new JsonArray();
        m.addresses.stream().filter(a -> integer(a, "defaultStatus", 0) == 1).forEach(list::add);
        m.addresses.stream().filter(a -> integer(a, "defaultStatus", 0) != 1).forEach(list::add);
        return list;
    }

    /** body {id (none for a new one), name, phoneNumber, province, city, region, detailAddress, tag, defaultStatus} → id */
    private Object saveAddress(StubServer.Request r) {
        Member m = member(r);
        for (String key : new String[]{"name", "phoneNumber", "province", "city", "detailAddress"}) {
            if (r.string(key) == null || r.string(key).trim().isEmpty()) throw StubServer.ApiError.business("请填写完整的收货信息");
        }
        if (!r.string("phoneNumber").matches("1\\d{10}")) throw StubServer.ApiError.business("手机号码格式不正确");
        Integer id = r.integer("id");
        JsonObject address = null;
        for (JsonObject a : m.addresses) if (id != null && a.get("id").getAsInt() == id) address = a;
        if (address == null) {
            if (id != null && id > 0) throw StubServer.ApiError.business("收货地址不存在");
            address = new JsonObject();
            address.addProperty("id", ++nextId);
            m.addresses.add(address);
        }
        for (String key : new String[]{"name", "phoneNumber", "province", "city", "region", "detailAddress", "tag"}) {
            address.addProperty(key, r.string(key) == null ? "" : r.string(key).trim());
        }
        boolean isDefault = r.integer("defaultStatus", 0) == 1 || m.addresses.size() == 1;
        if (isDefault) m.addresses.forEach(a -> a.addProperty("defaultStatus", 0));
        address.addProperty("defaultStatus", isDefault ? 1 : 0);
        return address.get("id").getAsInt();
    }

    private Object deleteAddress(StubServer.Request r) {
        int id = r.integer("id", 0);
        if (!member(r).addresses.removeIf(a -> a.get("id").getAsInt() == id)) throw StubServer.ApiError.business("收货地址不存在");
        return 1;
    }

    // ---- buying ------------------------------------------------------------------------------

    /** One goods line being bought: {productId, productSkuId, quantity, cartId}. */
    private static JsonObject purchaseLine(int productId, int skuId, int quantity, int cartId) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", productId);
        p.addProperty("productSkuId", skuId);
        p.addProperty("quantity", quantity);
        p.addProperty("cartId", cartId);
        return p;
    }

    /** The mall coupons the member has not used, valid (usable on this amount) or not; the largest first. */
    private List<JsonObject> coupons(Member m, double total, boolean valid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (m.usedCoupons.contains(c.get("code").getAsString())) continue;
            if ((total >= c.get("minAmount").getAsDouble()) == valid) list.add(c);
        }
        list.sort((a, b) -> Double.compare(b.get("couponReward").getAsDouble(), a.get("couponReward").getAsDouble()));
        return list;
    }

    /** The confirm page (MallOrderUserInfo) of these lines, with the first valid coupon taken off. */
    private Object confirmPage(StubServer.Request r, Member m, List<JsonObject> lines) {
        Map<Integer, JsonArray> groups = new LinkedHashMap<>();
        double total = 0;
        int score = 0;
        for (JsonObject p : lines) {
            JsonObject g = goods(p.get("productId").getAsInt());
            JsonObject s = sku(g, p.get("productSkuId").getAsInt());
            checkQuantity(r, g, s, p.get("quantity").getAsInt());
            JsonObject line = p.deepCopy();
            line.addProperty("id", p.get("cartId").getAsInt());
            line.addProperty("selectFlag", 1);
            JsonObject item = cartLine(r, line);
            groups.computeIfAbsent(g.get("productType").getAsInt(), t -> new JsonArray()).add(item);
            total += s.get("price").getAsDouble() * p.get("quantity").getAsInt();
            score += s.get("score").getAsInt() * p.get("quantity").getAsInt();
        }
        JsonArray groupList = new JsonArray();
        groups.forEach((type, items) -> {
            JsonObject group = new JsonObject();
            group.addProperty("groupType", type);
            group.addProperty("groupMixedType", type);
            group.addProperty("groupRemarks", "");
            group.add("cartPromotionItemList", items);
            groupList.add(group);
        });
        total = amount(total);
        List<JsonObject> valid = coupons(m, total, true);
        double off = valid.isEmpty() ? 0 : Math.min(valid.get(0).get("couponReward").getAsDouble(), total);
        JsonObject o = new JsonObject();
        o.add("cartPromotionItemGroups", groupList);
        o.add("memberReceiveAddressList", addresses(m));
        o.add("couponHistoryDetailList", StubServer.GSON.toJsonTree(valid));
        o.add("invalidCouponHistoryDetailList", StubServer.GSON.toJsonTree(coupons(m, total, false)));
        o.addProperty("memberIntegration", r.account().point);
        JsonObject calc = new JsonObject();
        calc.addProperty("totalAmount", total);
        calc.addProperty("promotionAmount", amount(off));
        calc.addProperty("payAmount", amount(total - off));
        calc.addProperty("productScore", score);
        o.add("calcAmount", calc);
        return o;
    }

    /** body {productId, productSkuId (none for the first), quantity}: the "buy now" confirm page. */
    private Object confirmPurchase(StubServer.Request r) {
        Member m = member(r);
        JsonObject g = goods(r.integer("productId", 0));
        JsonObject s = sku(g, r.integer("productSkuId"));
        JsonObject line = purchaseLine(g.get("id").getAsInt(), s.get("skuId").getAsInt(), r.integer("quantity", 1), 0);
        Object page = confirmPage(r, m, List.of(line));
        m.purchase = line;
        return page;
    }

    /** body {cartIds}: the confirm page of these cart lines. */
    private Object confirmCart(StubServer.Request r) {
        List<JsonObject> lines = cartLines(r, ids(r, "cartIds"));
        return confirmPage(r, member(r), lines);
    }

    private List<JsonObject> cartLines(StubServer.Request r, List<Integer> cartIds) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject line : member(r).cart) {
            if (cartIds.contains(line.get("id").getAsInt())) {
                lines.add(purchaseLine(line.get("productId").getAsInt(), line.get("productSkuId").getAsInt(),
                        line.get("quantity").getAsInt(), line.get("id").getAsInt()));
            }
        }
        if (lines.isEmpty()) throw StubServer.ApiError.business("请选择要购买的商品");
        return lines;
    }

    /**
     * body {cartIds, addressId, couponCode, productScore, payType, groupRemarks, immediate}: the order of
     * the "buy now" line (immediate) or of these cart lines. → {order, payType, callPayParams}
     */
    private Object createOrder(StubServer.Request r) {
        Member m = member(r);
        Account account = r.account();
        List<JsonObject> lines;
        if (Boolean.TRUE.equals(r.bool("immediate"))) {
            if (m.purchase == null) throw StubServer.ApiError.business("订单信息已失效，请重新下单");
            lines = List.of(m.purchase);
        } else {
            lines = cartLines(r, ids(r, "cartIds"));
        }
        JsonArray items = new JsonArray();
        double total = 0;
        int score = 0, count = 0;
        boolean physical = false;
        for (JsonObject p : lines) {
            JsonObject g = goods(p.get("productId").getAsInt());
            JsonObject s = sku(g, p.get("productSkuId").getAsInt());
            int quantity = p.get("quantity").getAsInt();
            checkQuantity(r, g, s, quantity);
            physical |= g.get("productType").getAsInt() == PHYSICAL;
            JsonObject item = new JsonObject();
            item.add("productId", g.get("id"));
            item.add("productSkuId", s.get("skuId"));
            item.add("productName", g.get("name"));
            item.add("productPic", g.get("pic"));
            item.addProperty("productSkuVal", skuKey(s));
            item.add("productType", g.get("productType"));
            item.add("productScore", s.get("score"));
            item.add("goodPrice", s.get("price"));
            item.addProperty("selectCount", quantity);
            item.add("tickets", null);
            item.add("productPrice", s.get("originPrice"));
            item.add("promotionAmount", s.get("price"));
            items.add(item);
            total += s.get("price").getAsDouble() * quantity;
            score += s.get("score").getAsInt() * quantity;
            count += quantity;
        }
        total = amount(total);
        if (score > account.point) throw StubServer.ApiError.business("积分不足");
        JsonObject address = null;
        if (physical) {
            int addressId = r.integer("addressId", 0);
            for (JsonObject a : m.addresses) if (a.get("id").getAsInt() == addressId) address = a;
            if (address == null) throw StubServer.ApiError.business("请选择收货地址");
        }
        double off = 0;
        String code = r.string("couponCode");
        if (code != null && !code.isEmpty()) {
            JsonObject coupon = null;
            for (JsonObject c : coupons(m, total, true)) if (c.get("code").getAsString().equals(code)) coupon = c;
            if (coupon == null) throw StubServer.ApiError.business("优惠券不可用");
            off = Math.min(coupon.get("couponReward").getAsDouble(), total);
        }
        int type = lines.size() == 1 ? goods(lines.get(0).get("productId").getAsInt()).get("productType").getAsInt() : PHYSICAL;
        int id = ++nextId;
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("orderSn", "MO" + String.format("%06d", id));
        order.addProperty("groupOrderSn", "G" + String.format("%06d", id));
        order.addProperty("memberUsername", account.nickname);
        order.addProperty("status", type == PHYSICAL ? 0 : 1);
        order.addProperty("payType", 0);
        order.addProperty("productType", type);
        order.add("paymentTime", null);
        order.addProperty("payAmount", amount(total - off));
        order.addProperty("goodsPrice", total);
        order.addProperty("totalAmount", total);
        order.addProperty("promotionAmount", amount(off));
        order.addProperty("productScore", score);
        order.addProperty("goodsNum", count);
        StringBuilder note = new StringBuilder();
        JsonElement remarks = r.body.get("groupRemarks");
        if (remarks != null && remarks.isJsonArray()) {
            for (JsonElement e : remarks.getAsJsonArray()) {
                JsonElement text = e.getAsJsonObject().get("groupRemarks");
                if (text != null && !text.isJsonNull() && !text.getAsString().isEmpty()) note.append(text.getAsString());
            }
        }
        order.addProperty("note", note.toString());
        order.addProperty("existRefundOrder", false);
        order.addProperty("refundApplyOvertimeFlag", false);
        order.addProperty("normalOrderOvertime", PAY_MINUTES);
        order.add("orderItemList", items);
        order.addProperty("couponAmount", amount(off));
        order.addProperty("couponCode", off > 0 ? code : null);
        order.addProperty("freightAmount", 0.0);
        order.add("deliverySn", null);
        order.addProperty("createTime", now());
        if (address != null) {
            order.add("receiverName", address.get("name"));
            order.add("receiverPhone", address.get("phoneNumber"));
            order.add("receiverProvince", address.get("province"));
            order.add("receiverCity", address.get("city"));
            order.add("receiverRegion", address.get("region"));
            order.add("receiverDetailAddress", address.get("detailAddress"));
            order.add("receiverTag", address.get("tag"));
        }
        orders.book(r).mall.add(order);
        if (!Boolean.TRUE.equals(r.bool("immediate"))) {
            List<Integer> cartIds = ids(r, "cartIds");
            m.cart.removeIf(line -> cartIds.contains(line.get("id").getAsInt()));
        }
        int payType = r.integer("payType", 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("payType", payType);
        if (order.get("payAmount").getAsDouble() <= 0) {
            pay(r, order, payType);
            answer.addProperty("callPayParams", ZERO_PAY);
        } else {
            answer.add("callPayParams", trade(order, payType));
        }
        answer.add("order", order);
        return answer;
    }

    /**
     * A trade of the order on a pay channel; Alipay (1, 3) and WeChat (2, 4) are billing services whose
     * trades stay unpaid, so the order does too.
     */
    private JsonObject trade(JsonObject order, int payType) {
        String tradeNo = "T" + order.get("id").getAsInt() + "-" + (++nextId);
        order.addProperty("outTradeNo", tradeNo);
        JsonObject params = new JsonObject();
        if (payType == 2 || payType == 4) {
            // In this stub the WeChat parameters are made locally: prepayId is the stub's own
            // trade number and sign is a string hash. WeChat Pay issues a real prepayId from its
            // order API and checks a signature made with the merchant key, so the WeChat SDK
            // cannot complete a payment with these values.
            params.addProperty("appId", "wx-mall");
            params.addProperty("partnerId", "mall");
            params.addProperty("prepayId", tradeNo);
            params.addProperty("packageValue", "Sign=WXPay");
            params.addProperty("nonceStr", Integer.toHexString(tradeNo.hashCode()));
            params.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.addProperty("sign", Integer.toHexString((tradeNo + "sign").hashCode()));
        } else if (payType == 1 || payType == 3) {
            params.addProperty("payType", payType);
            params.add("amount", order.get("payAmount"));
            params.addProperty("outTradeNo", tradeNo);
            // In this stub the Alipay order string carries only out_trade_no and total_amount,
            // with no app_id or signature. Alipay's app payment needs a signed order string, so
            // the Alipay SDK cannot pay with either string built here.
            params.addProperty("callPayParams", payType == 1 ? "out_trade_no=" + tradeNo + "&total_amount=" + order.get("payAmount")
                    : "alipays://platformapi/startapp?out_trade_no=" + tradeNo);
        } else {
            throw StubServer.ApiError.business("不支持的支付方式");
        }
        return params;
    }

    /** The order is paid: the stock, points and coupon are taken, and virtual goods get their codes. */
    private void pay(StubServer.Request r, JsonObject order, int payType) {
        Member m = member(r);
        boolean virtual = order.get("productType").getAsInt() != PHYSICAL;
        for (JsonElement e : order.getAsJsonArray("orderItemList")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = goods(item.get("productId").getAsInt());
            JsonObject s = sku(g, item.get("productSkuId").getAsInt());
            int quantity = item.get("selectCount").getAsInt();
            s.addProperty("stock", s.get("stock").getAsLong() - quantity);
            g.addProperty("sale", g.get("sale").getAsInt() + quantity);
            if (virtual) {
                JsonArray tickets = new JsonArray();
                for (int i = 0; i < quantity; i++) {
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("ticketCode", String.format("%04d%08d", order.get("id").getAsInt(), ++nextId));
                    ticket.addProperty("expiredDate", LocalDateTime.now().plusDays(integer(g, "validDays", 30)).format(TIME));
                    ticket.addProperty("status", 0);
                    ticket.addProperty("used", false);
                    ticket.addProperty("orderStatus", 5);
                    tickets.add(ticket);
                }
                item.add("tickets", tickets);
            }
        }
        int score = order.get("productScore").getAsInt();
        if (score > 0) server.points.add(r.account(), false, "商城兑换 " + order.get("orderSn").getAsString(), score);
        JsonElement code = order.get("couponCode");
        if (code != null && !code.isJsonNull()) m.usedCoupons.add(code.getAsString());
        order.addProperty("status", virtual ? 5 : 2);
        order.addProperty("payType", payType);
        order.addProperty("paymentTime", now());
    }

    private JsonObject order(StubServer.Request r, String key, String value) {
        for (JsonObject o : orders.book(r).mall) {
            JsonElement e = o.get(key);
            if (value != null && e != null && !e.isJsonNull() && e.getAsString().equals(value)) return o;
        }
        throw StubServer.ApiError.business("订单不存在");
    }

    /** body {outTradeNo}: the status of the order the trade pays. */
    private Object tradeStatus(StubServer.Request r) {
        return order(r, "outTradeNo", r.string("outTradeNo")).get("status").getAsInt();
    }

    /** body {payType, ...}: a new trade for an unpaid order; Alipay through its gateway or not. → {callPayParams} */
    private Object prePay(StubServer.Request r, JsonObject order, boolean gateway) {
        int status = order.get("status").getAsInt();
        if (status != 0 && status != 1) throw StubServer.ApiError.business("订单当前状态不可支付");
        int payType = r.integer("payType", 1);
        JsonObject params = trade(order, gateway && payType == 1 ? 3 : payType);
        if (payType == 2 || payType == 4) {
            // WeChat's request travels as text in the pay parameters' shape
            JsonObject wechat = new JsonObject();
            wechat.addProperty("payType", payType);
            wechat.add("amount", order.get("payAmount"));
            wechat.add("outTradeNo", order.get("outTradeNo"));
            wechat.addProperty("callPayParams", params.toString());
            params = wechat;
        }
        JsonObject answer = new JsonObject();
        answer.add("callPayParams", params);
        return answer;
    }

    // ---- after-sales -------------------------------------------------------------------------

    /** Statuses of an application that is closed without effect, and of one that is done. */
    private static boolean closed(int status) {
        return status >= 13 && status <= 23;
    }

    private static boolean finished(int status) {
        return (status >= 9 && status <= 12) || status == 30 || status == 31;
    }

    /** The order's goods with what is already applied for (MallRejectedGoods). */
    private JsonArray applyGoods(StubServer.Request r, JsonObject order) {
        JsonArray list = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("orderItemList")) {
            JsonObject item = e.getAsJsonObject();
            int productId = item.get("productId").getAsInt();
            int pending = 0, done = 0;
            for (JsonObject apply : orders.book(r).rejected) {
                if (apply.get("orderId").getAsInt() != order.get("id").getAsInt()) continue;
                int status = apply.get("status").getAsInt();
                for (JsonElement a : apply.getAsJsonArray("preApplyItem")) {
                    JsonObject g = a.getAsJsonObject();
                    if (g.get("productId").getAsInt() != productId) continue;
                    int n = g.get("hadApplyCount").getAsInt();
                    if (finished(status)) done += n;
                    else if (!closed(status)) pending += n;
                }
            }
            JsonObject g = new JsonObject();
            g.addProperty("productId", productId);
            g.add("productName", item.get("productName"));
            g.add("productPic", item.get("productPic"));
            g.add("productSku", item.get("productSkuVal"));
            g.add("goodPrice", item.get("goodPrice"));
            g.add("productScore", item.get("productScore"));
            g.add("goodsCount", item.get("selectCount"));
            g.addProperty("hadApplyCount", pending + done);
            g.addProperty("applyCount", pending);
            g.addProperty("applyFinishCount", done);
            list.add(g);
        }
        return list;
    }

    /** body {orderId}: what of a paid order can still be applied for. */
    private Object applyInfo(StubServer.Request r, JsonObject order) {
        int status = order.get("status").getAsInt();
        if (status < 2 || status > 5) throw StubServer.ApiError.business("订单当前状态不可申请售后");
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.add("orderId", order.get("id"));
        o.add("orderSn", order.get("orderSn"));
        o.add("orderPrice", order.get("payAmount"));
        o.add("preApplyItem", applyGoods(r, order));
        return o;
    }

    /**
     * The goods of an application (body goods [{productId, count}]) checked against what the order
     * still allows, with the amount and points they return.
     */
    private JsonObject application(StubServer.Request r, JsonObject order, int applyType) {
        int status = order.get("status").getAsInt();
        boolean virtual = order.get("productType").getAsInt() != PHYSICAL;
        if (status < 2 || status > 5) throw StubServer.ApiError.business("订单当前状态不可申请售后");
        if (applyType < REFUND || applyType > EXCHANGE || ((status == 2 || virtual) && applyType != REFUND)) {
            throw StubServer.ApiError.business("该订单不支持此售后类型");
        }
        Map<Integer, Integer> counts = new HashMap<>();
        JsonElement goods = r.body.get("goods");
        if (goods != null && goods.isJsonArray()) {
            goods.getAsJsonArray().forEach(e -> counts.merge(e.getAsJsonObject().get("productId").getAsInt(),
                    e.getAsJsonObject().get("count").getAsInt(), Integer::sum));
        }
        JsonArray applied = new JsonArray();
        double money = 0;
        int score = 0, total = 0;
        for (JsonElement e : applyGoods(r, order)) {
            JsonObject g = e.getAsJsonObject();
            int count = counts.getOrDefault(g.get("productId").getAsInt(), 0);
            if (count <= 0) continue;
            if (count > g.get("goodsCount").getAsInt() - g.get("hadApplyCount").getAsInt()) {
                throw StubServer.ApiError.business("申请数量超过可申请数量");
            }
            g.addProperty("hadApplyCount", count);
            g.addProperty("applyCount", count);
            g.addProperty("applyFinishCount", 0);
            applied.add(g);
            money += g.get("goodPrice").getAsDouble() * count;
            score += g.get("productScore").getAsInt() * count;
            total += count;
        }
        if (applied.size() == 0) throw StubServer.ApiError.business("请选择售后商品");
        JsonObject o = new JsonObject();
        o.addProperty("id", 0);
        o.add("orderId", order.get("id"));
        o.add("orderSn", order.get("orderSn"));
        o.addProperty("applyType", applyType);
        o.add("orderPrice", order.get("payAmount"));
        // a share of the coupon's discount stays with the shop; an exchange returns nothing
        double paidShare = order.get("totalAmount").getAsDouble() > 0
                ? order.get("payAmount").getAsDouble() / order.get("totalAmount").getAsDouble() : 0;
        o.addProperty("orderActualReturn", applyType == EXCHANGE ? 0 : amount(money * paidShare));
        o.addProperty("orderUserScore", applyType == EXCHANGE ? 0 : score);
        o.addProperty("returnCount", total);
        o.add("preApplyItem", applied);
        return o;
    }

    /** body {orderId, applyType, goods}: the refund the application would give. */
    private Object confirmRefund(StubServer.Request r) {
        return application(r, order(r, "id", r.string("orderId")), r.integer("applyType", REFUND));
    }

    /** A proof picture (multipart): kept under an address of its own. → {url} */
    private Object uploadProof(StubServer.Request r) {
        if (r.raw.length == 0) throw StubServer.ApiError.business("请选择图片");
        String url = "http://127.0.0.1:" + server.port() + "/proof/" + (++nextId) + ".jpg";
        member(r).proofs.add(url);
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }

    private static JsonObject process(String title, String desc) {
        JsonObject p = new JsonObject();
        p.addProperty("title", title);
        p.addProperty("desc", desc);
        p.addProperty("createTime", now());
        return p;
    }

    /** body {orderId, applyType, goods, reason, description, proofPics}: a new application. */
    private Object submitApply(StubServer.Request r) {
        JsonObject order = order(r, "id", r.string("orderId"));
        int applyType = r.integer("applyType", REFUND);
        String reason = r.string("reason");
        if (reason == null || reason.trim().isEmpty()) throw StubServer.ApiError.business("请选择售后原因");
        JsonObject apply = application(r, order, applyType);
        boolean virtual = order.get("productType").getAsInt() != PHYSICAL;
        apply.addProperty("id", ++nextId);
        apply.addProperty("status", applyType == REFUND ? (virtual ? 1 : 0) : applyType == EXCHANGE ? 4 : 3);
        apply.addProperty("reason", reason.trim());
        apply.addProperty("description", r.string("description"));
        apply.add("proofPics", r.body.get("proofPics"));
        apply.addProperty("rejectedCreateTime", now());
        apply.add("successTime", null);
        apply.add("deliverySn", null);
        JsonArray process = new JsonArray();
        process.add(process("提交申请", "您的售后申请已提交，等待商家审核"));
        apply.add("process", process);
        orders.book(r).rejected.add(apply);
        order.addProperty("existRefundOrder", true);
        return apply;
    }

    /**
     * body {applyId, deliveryCompany, deliverySn}: the goods of an approved return (24) or exchange (26)
     * are sent back: the return waits for the shop (25), the exchange for the shop to send (28).
     */
    private Object submitDelivery(StubServer.Request r) {
        int applyId = r.integer("applyId", 0);
        JsonObject apply = null;
        for (JsonObject a : orders.book(r).rejected) if (a.get("id").getAsInt() == applyId) apply = a;
        if (apply == null) throw StubServer.ApiError.business("售后申请不存在");
        int status = apply.get("status").getAsInt();
        if (status != 24 && status != 26) throw StubServer.ApiError.business("售后申请当前状态不可填写物流");
        String company = r.string("deliveryCompany");
        String sn = r.string("deliverySn");
        if (company == null || company.isEmpty()) throw StubServer.ApiError.business("请选择快递公司");
        if (sn == null || !sn.trim().matches("[A-Za-z0-9]{6,30}")) throw StubServer.ApiError.business("请填写正确的快递单号");
        apply.addProperty("status", status == 24 ? 25 : 28);
        apply.addProperty("deliverySn", sn.trim());
        String[] names = company.split("\\|");
        JsonObject transport = new JsonObject();
        transport.addProperty("shipperCode", names.length > 1 ? names[1] : names[0]);
        transport.addProperty("logisticCode", sn.trim());
        transport.addProperty("state", "1");
        JsonArray traces = new JsonArray();
        JsonObject trace = new JsonObject();
        trace.addProperty("acceptTime", now());
        trace.addProperty("acceptStation", names[0] + "已揽收");
        trace.addProperty("location", "");
        trace.addProperty("action", "101");
        traces.add(trace);
        transport.add("traces", traces);
        apply.add("transport", transport);
        apply.getAsJsonArray("process").add(process("买家已寄回", names[0] + " " + sn.trim()));
        return apply;
    }
}
