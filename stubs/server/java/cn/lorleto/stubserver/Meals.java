// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ordering meals in a store: its menu (seed "menus", by store code: categories, goods, each goods'
 * specs and SKUs), the member's cart in each store, the meal coupons that fit a cart (seed
 * "mealCoupons", by mobile), creating the order (it joins the member's meal orders) and paying it. Pay
 * type 1 pays from the balance and the order is then being made; WeChat (2) and Alipay (3) are
 * billing services: their pay parameters are handed out and the order stays unpaid.
 */
final class Meals {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The most goods a cart holds. */
    private static final int CART_LIMIT = 20;
    private static final int PAY_WALLET = 1, PAY_WECHAT = 2, PAY_ALIPAY = 3;
    private static final int MEAL_UNPAY = 0, MEAL_MAKING = 1;

    private final StubServer server;
    private final Orders orders;
    private final JsonObject menus;
    private final JsonObject couponSeed;
    /** Each member's cart in each store (userId/commonCode): SKU code to count, in the order added. */
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    /** Each member's meal coupons not used yet, copied from the seed when first asked for. */
    private final Map<String, List<JsonObject>> coupons = new HashMap<>();
    private int nextOrder = 2001;

    Meals(StubServer server, Orders orders) {
        this.server = server;
        this.orders = orders;
        this.menus = server.seedObject("menus");
        this.couponSeed = server.seedObject("mealCoupons");
    }

    void register() {
        server.route("POST", "/self-help-order/self/shop/yuOrderOpenStatus", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("commonCode", r.string("commonCode"));
            o.addProperty("selfServiceOrder", menus.has(String.valueOf(r.string("commonCode"))) ? 1 : 0);
            return o;
        });
        server.route("POST", "/self-help-order/self/order/goods/v2/secondCategory/goods", this::menu);
        server.route("GET", "/self-help-order/orderingCart/cartAmount", r -> CART_LIMIT);
        server.route("POST", "/self-help-order/orderingCart/findByCustNoCart", r -> cartInfo(r, cart(r)));
        server.route("POST", "/self-help-order/orderingCart/addCart", this::addCart);
        server.route("POST", "/self-help-order/orderingCart/changeAmount", this::changeAmount);
        server.route("POST", "/self-help-order/self/order/coupon/un/use/list", this::usableCoupons);
        server.route("POST", "/self-help-order/self/order/coupon/calculate/multi", this::calculate);
        server.route("POST", "/self-help-order/order/createOrder", this::createOrder);
        server.route("POST", "/self-help-order/self/payment/pay", this::pay);
    }

    // ---- the menu ----------------------------------------------------------------------------

    private JsonArray categories(String commonCode) {
        JsonElement menu = commonCode == null ? null : menus.get(commonCode);
        if (menu == null) throw StubServer.ApiError.business("门店暂不支持点餐");
        return menu.getAsJsonArray();
    }

    /** The store's menu: each goods with its specs, each spec value with the SKUs that have it. */
    private Object menu(StubServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement c : categories(r.string("commonCode"))) {
            JsonObject category = c.getAsJsonObject();
            JsonArray goodsList = new JsonArray();
            for (JsonElement g : category.getAsJsonArray("goods")) goodsList.add(spu(category, g.getAsJsonObject()));
            JsonObject o = new JsonObject();
            o.add("id", category.get("id"));
            o.add("categoryName", category.get("categoryName"));
            o.add("goodsList", goodsList);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("categoryList", list);
        return o;
    }

    private static boolean active(JsonObject sku) {
        return !sku.has("active") || sku.get("active").getAsBoolean();
    }

    private static JsonObject spu(JsonObject category, JsonObject goods) {
        JsonObject o = new JsonObject();
        o.add("id", goods.get("id"));
        o.add("categoryTopId", category.get("id"));
        o.add("categoryParentId", category.get("id"));
        o.add("categoryId", category.get("id"));
        o.addProperty("description", goods.has("description") ? goods.get("description").getAsString() : "");
        o.addProperty("marketEnabled", 1);
        o.add("spuName", goods.get("spuName"));
        JsonArray skus = goods.getAsJsonArray("skus");
        for (JsonElement e : skus) {
            JsonObject sku = e.getAsJsonObject();
            if (!active(sku)) continue;
            o.add("firstActiveSkuCode", sku.get("skuCode"));
            o.add("firstActiveSkuPrice", sku.get("price"));
            o.addProperty("firstActiveSkuThumbnail", "");
            o.add("firstActiveSpecValues", sku.get("specValues"));
            break;
        }
        // spec i's values are the i-th parts of the SKUs' "a/b" spec values, in the order first met
        JsonArray specList = new JsonArray();
        JsonArray specs = goods.getAsJsonArray("specs");
        for (int i = 0; i < specs.size(); i++) {
            Map<String, JsonArray> values = new LinkedHashMap<>();
            for (JsonElement e : skus) {
                JsonObject sku = e.getAsJsonObject();
                String value = sku.get("specValues").getAsString().split("/")[i];
                JsonObject info = new JsonObject();
                info.add("spuId", goods.get("id"));
                info.add("skuCode", sku.get("skuCode"));
                info.addProperty("skuThumbnail", "");
                info.add("price", sku.get("price"));
                info.add("specValues", sku.get("specValues"));
                info.addProperty("active", active(sku));
                values.computeIfAbsent(value, v -> new JsonArray()).add(info);
            }
            JsonArray valueList = new JsonArray();
            int order = 0;
            for (Map.Entry<String, JsonArray> v : values.entrySet()) {
                JsonObject value = new JsonObject();
                value.addProperty("specValue", v.getKey());
                value.addProperty("specValueOrder", order++);
                value.add("skuList", v.getValue());
                valueList.add(value);
            }
            JsonObject spec = new JsonObject();
            spec.add("specName", specs.get(i));
            spec.add("valueList", valueList);
            specList.add(spec);
        }
        o.add("specList", specList);
        return o;
    }

    /** The cart line of a SKU of the store's menu, sellNum of it; a business error for an unknown or unavailable SKU. */
    private JsonObject line(String commonCode, String skuCode, int sellNum) {
        for (JsonElement c : categories(commonCode)) {
            JsonObject category = c.getAsJsonObject();
            for (JsonElement g : category.getAsJsonArray("goods")) {
                JsonObject goods = g.getAsJsonObject();
                for (JsonElement e : goods.getAsJsonArray("skus")) {
                    JsonObject sku = e.getAsJsonObject();
                    if (!sku.get("skuCode").getAsString().equals(skuCode)) continue;
                    if (!active(sku)) throw StubServer.ApiError.business("该商品已售罄");
                    int cents = (int) Math.round(sku.get("price").getAsDouble() * 100);
                    String categoryCode = category.get("id").getAsString();
                    JsonObject o = new JsonObject();
                    o.addProperty("categoryCode", categoryCode);
                    JsonArray codes = new JsonArray();
                    codes.add(categoryCode);
                    o.add("categoryCodeArr", codes);
                    o.addProperty("linkCode", commonCode);
                    o.addProperty("price", cents);
                    o.addProperty("sellNum", sellNum);
                    o.addProperty("sellPrice", cents);
                    o.add("spuName", goods.get("spuName"));
                    o.addProperty("skuCode", skuCode);
                    o.addProperty("skuId", skuCode);
                    o.addProperty("skuName", goods.get("spuName").getAsString() + " " + sku.get("specValues").getAsString());
                    o.add("specValues", sku.get("specValues"));
                    o.addProperty("spuId", goods.get("id").getAsString());
                    o.addProperty("subjectCode", commonCode);
                    o.addProperty("totalPrice", cents * sellNum);
                    return o;
                }
            }
        }
        throw StubServer.ApiError.business("商品不存在");
    }

    // ---- the cart ----------------------------------------------------------------------------

    private Map<String, Integer> cart(StubServer.Request r) {
        String commonCode = r.string("commonCode");
        categories(commonCode);
        return carts.computeIfAbsent(r.account().userId + "/" + commonCode, k -> new LinkedHashMap<>());
    }

    private static int count(Map<String, Integer> cart) {
        return cart.values().stream().mapToInt(Integer::intValue).sum();
    }

    private Object cartInfo(StubServer.Request r, Map<String, Integer> cart) {
        JsonArray lines = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> e : cart.entrySet()) {
            JsonObject line = line(r.string("commonCode"), e.getKey(), e.getValue());
            total += line.get("totalPrice").getAsInt();
            lines.add(line);
        }
        JsonObject o = new JsonObject();
        o.add("cartInfos", lines);
        o.addProperty("totalPrice", total);
        o.addProperty("totalAmount", count(cart));
        return o;
    }

    /** body {commonCode, skuCode, num}: num more of the SKU; the lines added, num each. */
    private Object addCart(StubServer.Request r) {
        Map<String, Integer> cart = cart(r);
        String skuCode = r.string("skuCode");
        int num = r.integer("num", 1);
        if (num < 1) throw StubServer.ApiError.business("数量错误");
        JsonObject line = line(r.string("commonCode"), skuCode, num);
        if (count(cart) + num > CART_LIMIT) throw StubServer.ApiError.business("购物车最多" + CART_LIMIT + "件商品");
        cart.merge(skuCode, num, Integer::sum);
        JsonArray added = new JsonArray();
        added.add(line);
        return added;
    }

    /** body {commonCode, skuCode, num}: the SKU's count becomes num; 0 takes it out. */
    private Object changeAmount(StubServer.Request r) {
        Map<String, Integer> cart = cart(r);
        String skuCode = r.string("skuCode");
        int num = r.integer("num", 0);
        if (!cart.containsKey(skuCode)) throw StubServer.ApiError.business("购物车中没有该商品");
        if (num < 0) throw StubServer.ApiError.business("数量错误");
        line(r.string("commonCode"), skuCode, num);
        if (count(cart) - cart.get(skuCode) + num > CART_LIMIT) throw StubServer.ApiError.business("购物车最多" + CART_LIMIT + "件商品");
        if (num == 0) cart.remove(skuCode); else cart.put(skuCode, num);
        return true;
    }

    // ---- coupons -----------------------------------------------------------------------------

    private List<JsonObject> coupons(StubServer.Request r) {
        Account account = r.account();
        return coupons.computeIfAbsent(account.userId, id -> {
            List<JsonObject> own = new ArrayList<>();
            JsonElement seeded = couponSeed.get(account.mobile);
            if (seeded != null) {
                for (JsonElement e : seeded.getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.add("name", c.get("couponName"));
                    c.addProperty("couponSource", 1);
                    c.addProperty("type", c.get("couponRuleType").getAsInt());
                    c.addProperty("subType", 0);
                    own.add(c);
                }
            }
            return own;
        });
    }

    /** The goods asked about ("goodsList": skuCode and sellNum), priced from the menu, in cents. */
    private JsonArray goods(StubServer.Request r, String key) {
        JsonArray lines = new JsonArray();
        JsonElement list = r.body.get(key);
        if (list == null || !list.isJsonArray()) return lines;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            lines.add(line(r.string("commonCode"), g.get("skuCode").getAsString(), g.get("sellNum").getAsInt()));
        }
        return lines;
    }

    /**
     * What the coupon takes off the goods, in cents, or -1 when it does not fit them. Rule "1" takes its
     * value off a total of at least minConsume yuan; rule "2" makes the goods of its category cost value
     * percent of their price.
     */
    private static int off(JsonObject coupon, JsonArray lines) {
        int total = 0, inCategory = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            total += line.get("totalPrice").getAsInt();
            if (coupon.has("categoryCode") && coupon.get("categoryCode").getAsString().equals(line.get("categoryCode").getAsString())) {
                inCategory += line.get("totalPrice").getAsInt();
            }
        }
        int value = coupon.get("value").getAsInt();
        if ("1".equals(coupon.get("couponRuleType").getAsString())) {
            return total > 0 && total >= coupon.get("minConsume").getAsDouble() * 100 ? Math.min(value, total) : -1;
        }
        return inCategory > 0 ? inCategory - inCategory * value / 100 : -1;
    }

    private JsonObject coupon(StubServer.Request r, String code) {
        for (JsonObject c : coupons(r)) {
            if (c.get("code").getAsString().equals(code)) return c;
        }
        throw StubServer.ApiError.business("优惠券不存在或已使用");
    }

    /** body {commonCode, goodsList}: the member's coupons that fit these goods. */
    private Object usableCoupons(StubServer.Request r) {
        JsonArray lines = goods(r, "goodsList");
        JsonArray usable = new JsonArray();
        for (JsonObject c : coupons(r)) {
            if (off(c, lines) >= 0) usable.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("useAbleList", usable);
        return o;
    }

    /** The chosen coupon's code ("couponCode") in list key, or null for none. */
    private static String chosen(StubServer.Request r, String key) {
        JsonElement list = r.body.get(key);
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) return null;
        return list.getAsJsonArray().get(0).getAsJsonObject().get("couponCode").getAsString();
    }

    private static int total(JsonArray lines) {
        int total = 0;
        for (JsonElement e : lines) total += e.getAsJsonObject().get("totalPrice").getAsInt();
        return total;
    }

    /** body {commonCode, couponList, goodsList}: the goods' price with the coupon and what it takes off, in yuan. */
    private Object calculate(StubServer.Request r) {
        JsonArray lines = goods(r, "goodsList");
        String code = chosen(r, "couponList");
        if (code == null) throw StubServer.ApiError.business("请选择优惠券");
        int off = off(coupon(r, code), lines);
        if (off < 0) throw StubServer.ApiError.business("所选优惠券不可用");
        JsonObject o = new JsonObject();
        o.addProperty("goodsSalePrice", Account.yuan(total(lines) - off));
        o.addProperty("goodsOffPrice", Account.yuan(off));
        return o;
    }

    // ---- orders ------------------------------------------------------------------------------

    private JsonObject store(String commonCode) {
        for (JsonElement e : server.seed.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("commonCode").getAsString().equals(commonCode)) return e.getAsJsonObject();
        }
        throw StubServer.ApiError.business("门店不存在");
    }

    /**
     * body {commonCode, goods (the cart lines chosen), couponList, comments}: a new unpaid order, priced
     * from the menu; its goods leave the cart and its coupon is used.
     */
    private Object createOrder(StubServer.Request r) {
        String commonCode = r.string("commonCode");
        JsonObject store = store(commonCode);
        JsonArray lines = goods(r, "goods");
        if (lines.size() == 0) throw StubServer.ApiError.business("请选择商品");
        String code = chosen(r, "couponList");
        JsonObject coupon = code == null ? null : coupon(r, code);
        int off = coupon == null ? 0 : off(coupon, lines);
        if (off < 0) throw StubServer.ApiError.business("所选优惠券不可用");
        int total = total(lines);
        Map<String, Integer> cart = cart(r);
        JsonArray goodsList = new JsonArray();
        int goodsNum = 0;
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.add("goodsName", line.get("spuName"));
            g.add("specValues", line.get("specValues"));
            g.add("selectCount", line.get("sellNum"));
            g.add("goodsAmount", line.get("totalPrice"));
            goodsList.add(g);
            goodsNum += line.get("sellNum").getAsInt();
            cart.remove(line.get("skuCode").getAsString());
        }
        if (coupon != null) coupons(r).remove(coupon);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", "C" + nextOrder++);
        order.addProperty("commonCode", commonCode);
        order.add("shopName", store.get("storeName"));
        order.add("shopAdd", store.get("storeAddress"));
        order.add("shopPhone", store.get("storeTel"));
        order.add("clientNo", null);
        order.addProperty("createTime", LocalDateTime.now().format(TIME));
        order.addProperty("orderStatus", MEAL_UNPAY);
        order.addProperty("orderStatusDes", "待支付");
        order.add("takeCode", null);
        order.addProperty("orderAmount", total);
        order.addProperty("totalDiscountAmount", off);
        order.addProperty("orderPayableAmount", total - off);
        order.addProperty("goodsNum", goodsNum);
        order.addProperty("userRemark", r.string("comments"));
        order.add("goodsList", goodsList);
        orders.meals(r).add(order);
        JsonObject result = new JsonObject();
        result.add("orderNo", order.get("orderNo"));
        result.addProperty("orderTotalAmount", Account.yuan(total - off));
        return result;
    }

    /**
     * body {orderNo, payType}: pays an unpaid order. From the balance (1) it is paid at once and is then
     * being made; WeChat (2) and Alipay (3) get their pay parameters and the order stays unpaid.
     */
    private Object pay(StubServer.Request r) {
        String orderNo = r.string("orderNo");
        JsonObject order = null;
        for (JsonObject o : orders.meals(r)) {
            if (o.get("orderNo").getAsString().equals(orderNo)) order = o;
        }
        if (order == null) throw StubServer.ApiError.business("订单不存在");
        if (order.get("orderStatus").getAsInt() != MEAL_UNPAY) throw StubServer.ApiError.business("订单当前状态不可支付");
        int cents = order.get("orderPayableAmount").getAsInt();
        int payType = r.integer("payType", 0);
        JsonObject result = new JsonObject();
        if (payType == PAY_WALLET) {
            Wallet.pay(r.account(), cents, "点餐", order.get("shopName").getAsString());
            order.addProperty("orderStatus", MEAL_MAKING);
            order.addProperty("orderStatusDes", "制作中");
            order.addProperty("payWay", PAY_WALLET);
            order.addProperty("payStatus", 1);
            order.addProperty("payTime", LocalDateTime.now().format(TIME));
            order.addProperty("orderRealPayAmount", cents);
            result.add("payData", null);
        } else if (payType == PAY_WECHAT) {
            result.add("payData", weChatPayData(server, "meal", orderNo));
        } else if (payType == PAY_ALIPAY) {
            // This stub's order string carries only the trade number, amount and subject,
            // unsigned. Alipay's app payment expects a signed string with an app id, in which the
            // trade details sit inside biz_content.
            result.addProperty("payData", "out_trade_no=" + orderNo + "&total_amount=" + Account.yuan(cents) + "&subject=meal");
        } else {
            throw StubServer.ApiError.business("不支持的支付方式");
        }
        return result;
    }

    /** What WeChat is handed to pay a trade of this partner (the meal orders, the recharges). */
    static JsonObject weChatPayData(StubServer server, String partner, String tradeNo) {
        JsonObject wechat = new JsonObject();
        wechat.addProperty("appId", server.seedObject("config").get("wechatProId").getAsString());
        wechat.addProperty("partnerId", partner);
        wechat.addProperty("prepayId", "wx" + tradeNo);
        wechat.addProperty("packageValue", "Sign=WXPay");
        wechat.addProperty("nonceStr", tradeNo);
        wechat.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        wechat.addProperty("sign", "");
        return wechat;
    }
}
