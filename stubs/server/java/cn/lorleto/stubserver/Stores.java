// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The cafés (seed "stores", each known by its commonCode, with its areas and their photos, the functions it
 * offers, its service labels and announcements) and the filters the app lists them by (seed
 * "storeFilters"). Lists are ordered by distance from the position the app sends, or kept in seed order
 * when it sends none; pages count from 0. A signed-in member marks stores as favourites.
 */
final class Stores {
    private static final int SEARCH_PAGE = 20;
    private static final int LIST_PAGE = 10;
    private static final String ANY = "不限";

    private final StubServer server;
    private final List<JsonObject> stores = new ArrayList<>();
    /** userId → the commonCodes of the member's favourite stores. */
    private final Map<String, Set<String>> favourites = new HashMap<>();

    Stores(StubServer server) {
        this.server = server;
        JsonElement list = server.seed.get("stores");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) stores.add(e.getAsJsonObject());
        }
    }

    void register() {
        server.route("POST", "/wywk/store/searchStore", this::nearby);
        server.route("POST", "/wywk/store/list/nearbyV2", this::search);
        server.route("POST", "/surf-internet/api/shop/store-list", this::reservable);
        server.route("POST", "/wywk/store/filter/info", r -> {
            JsonObject o = new JsonObject();
            o.add("filters", server.seed.get("storeFilters"));
            return o;
        });
        server.route("POST", "/wywk/store/getFiltrateStoreListV2", this::filtered);
        server.route("POST", "/asset-web/shop/store/portal/info", this::info);
        server.route("POST", "/asset-web/shop/store/portal/album/query", r -> album(store(r.string("commonCode"))));
        server.route("POST", "/wywk/store/collect", this::collect);
        server.route("POST", "/wywk/store/getStoreListByCodes", this::byCodes);
        // the announcements are asked for by the store's code in the path: one route for each store
        for (JsonObject s : stores) {
            String code = s.get("commonCode").getAsString();
            server.route("GET", "/surf-internet/shop/announces/" + code, r -> announces(s));
        }
    }

    /** The position of the request (keys lng/lat or longitude/latitude), or null when none is given. */
    private static double[] position(StubServer.Request r, String lngKey, String latKey) {
        String lng = r.string(lngKey), lat = r.string(latKey);
        if (lng == null || lat == null || lng.isEmpty() || lat.isEmpty()) return null;
        try {
            return new double[]{Double.parseDouble(lng), Double.parseDouble(lat)};
        } catch (NumberFormatException e) {
            throw StubServer.ApiError.business("位置格式错误");
        }
    }

    /** Metres between the position and the store, on a sphere of the earth's mean radius. */
    static double distance(double[] from, JsonObject store) {
        double lng = Math.toRadians(store.get("lng").getAsDouble()), lat = Math.toRadians(store.get("lat").getAsDouble());
        double lng0 = Math.toRadians(from[0]), lat0 = Math.toRadians(from[1]);
        double h = Math.pow(Math.sin((lat - lat0) / 2), 2) + Math.cos(lat0) * Math.cos(lat) * Math.pow(Math.sin((lng - lng0) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** The stores that pass the filter, nearest first when there is a position. */
    private List<JsonObject> select(double[] from, Predicate<JsonObject> filter) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject s : stores) if (filter.test(s)) kept.add(s);
        if (from != null) kept.sort(Comparator.comparingDouble(s -> distance(from, s)));
        return kept;
    }

    private Set<String> favouritesOf(StubServer.Request r) {
        Account a = r.token == null ? null : server.accounts.byToken(r.token);
        return a == null ? new HashSet<>() : favourites.computeIfAbsent(a.userId, k -> new HashSet<>());
    }

    /** A store as the app's lists show it (data.Store). */
    private JsonObject row(JsonObject s, double[] from, Set<String> favourite) {
        JsonObject o = new JsonObject();
        String code = s.get("commonCode").getAsString();
        o.addProperty("id", code);
        o.addProperty("commonCode", code);
        o.addProperty("storeName", s.get("storeName").getAsString());
        o.addProperty("address", s.get("storeAddress").getAsString());
        o.addProperty("distance", from == null ? null : distance(from, s));
        o.addProperty("longitude", s.get("lng").getAsString());
        o.addProperty("latitude", s.get("lat").getAsString());
        o.addProperty("reservationFlag", s.get("reservationFlag").getAsInt());
        o.addProperty("collectedFlag", favourite.contains(code) ? 1 : 0);
        o.add("closeTip", s.get("closeTip"));
        o.addProperty("showStatus", s.get("showStatus").getAsInt());
        o.addProperty("storeCategory", s.get("storeCategory").getAsString());
        o.addProperty("openTime", s.get("openTimeStart").getAsString() + "-" + s.get("openTimeEnd").getAsString());
        o.addProperty("storeTel", s.get("storeTel").getAsString());
        return o;
    }

    private JsonArray rows(List<JsonObject> list, int page, int size, double[] from, Set<String> favourite) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(page, 0) * size; i < Math.min(list.size(), (Math.max(page, 0) + 1) * size); i++) {
            a.add(row(list.get(i), from, favourite));
        }
        return a;
    }

    /** body {lng, lat, limitShops (codes, comma separated), pageNo from 1}: those stores (a goods' stores), nearest first. */
    private Object byCodes(StubServer.Request r) {
        List<String> codes = List.of(String.valueOf(r.string("limitShops")).split(","));
        double[] from = position(r, "lng", "lat");
        JsonObject o = new JsonObject();
        o.add("storeInfoList", rows(select(from, s -> codes.contains(s.get("commonCode").getAsString())),
                r.integer("pageNo", 1) - 1, SEARCH_PAGE, from, favouritesOf(r)));
        return o;
    }

    private static boolean named(JsonObject s, String key) {
        return key == null || key.trim().isEmpty() || s.get("storeName").getAsString().contains(key.trim());
    }

    /** body {lng, lat, circle}: the stores within circle metres (all when no circle) → MapStoreInfo. */
    private Object nearby(StubServer.Request r) {
        double[] from = position(r, "lng", "lat");
        if (from == null) throw StubServer.ApiError.business("缺少位置");
        Integer circle = r.integer("circle");
        List<JsonObject> list = select(from, s -> circle == null || distance(from, s) <= circle);
        JsonObject o = new JsonObject();
        o.add("storeList", rows(list, 0, Math.max(list.size(), 1), from, favouritesOf(r)));
        return o;
    }

    /** body {longitude, latitude, startRow, storeName}: a page of the stores whose name holds storeName → [Store]. */
    private Object search(StubServer.Request r) {
        double[] from = position(r, "longitude", "latitude");
        String key = r.string("storeName");
        return rows(select(from, s -> named(s, key)), r.integer("startRow", 0), SEARCH_PAGE, from, favouritesOf(r));
    }

    /** body {longitude, latitude, pageNo, keyword} → SelectStoreItem: the member's favourites, and a page of all stores. */
    private Object reservable(StubServer.Request r) {
        double[] from = position(r, "longitude", "latitude");
        Set<String> favourite = favouritesOf(r);
        String key = r.string("keyword");
        JsonObject o = new JsonObject();
        o.add("oftenAndCollectdList", rows(select(from, s -> favourite.contains(s.get("commonCode").getAsString())),
                0, stores.size(), from, favourite));
        o.add("otherStoreList", rows(select(from, s -> named(s, key)), r.integer("pageNo", 0), LIST_PAGE, from, favourite));
        return o;
    }

    /**
     * body {longitude, latitude, pageNo, filters: {key: [values]}} → ScreenStore. "不限" and "" ask for
     * nothing; "distance" keeps the stores within its kilometres (when there is a position); any other key
     * names a list of the store ("functions", "areas") that must hold every value asked for.
     */
    private Object filtered(StubServer.Request r) {
        double[] from = position(r, "longitude", "latitude");
        JsonElement filters = r.body.get("filters");
        Predicate<JsonObject> filter = s -> true;
        if (filters != null && filters.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : filters.getAsJsonObject().entrySet()) {
                Set<String> wanted = new HashSet<>();
                for (JsonElement v : f.getValue().getAsJsonArray()) wanted.add(v.getAsString());
                wanted.remove("");
                wanted.remove(ANY);
                if (wanted.isEmpty()) continue;
                if (f.getKey().equals("distance")) {
                    if (from == null) continue;
                    double km = Double.parseDouble(wanted.iterator().next().replaceAll("[^0-9.]", ""));
                    filter = filter.and(s -> distance(from, s) <= km * 1000);
                } else {
                    filter = filter.and(s -> values(s, f.getKey()).containsAll(wanted));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("filtrateStoreList", rows(select(from, filter), r.integer("pageNo", 0), LIST_PAGE, from, favouritesOf(r)));
        return o;
    }

    /** The store's list under key; its areas by name. */
    private static Set<String> values(JsonObject s, String key) {
        Set<String> values = new HashSet<>();
        JsonElement list = s.get(key);
        if (list == null || !list.isJsonArray()) return values;
        for (JsonElement e : list.getAsJsonArray()) {
            values.add(e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString());
        }
        return values;
    }

    private JsonObject store(String commonCode) {
        for (JsonObject s : stores) {
            if (s.get("commonCode").getAsString().equals(commonCode)) return s;
        }
        throw StubServer.ApiError.business("门店不存在");
    }

    /** body {commonCode, longitude, latitude} → StoreInfo: base info, services, photos, distance, favourite. */
    private Object info(StubServer.Request r) {
        JsonObject s = store(r.string("commonCode"));
        double[] from = position(r, "longitude", "latitude");
        JsonObject base = new JsonObject();
        for (String key : new String[]{"storeName", "storeAddress", "storeCategory", "commonCode", "shopStatus",
                "showStatus", "openTimeStart", "openTimeEnd", "openTimeWeek", "lng", "lat", "storeTel"}) {
            base.add(key, s.get(key));
        }
        JsonObject labels = new JsonObject();
        for (String key : new String[]{"gameLabels", "videoLabels", "commonLabels"}) labels.add(key, s.get(key));
        labels.add("onlineLabels", s.get("functions"));
        JsonObject service = new JsonObject();
        service.add("serviceLabel", labels);
        JsonArray covers = new JsonArray();
        int size = 0;
        for (JsonElement area : s.getAsJsonArray("areas")) {
            JsonArray photos = area.getAsJsonObject().getAsJsonArray("photos");
            covers.add(photos.get(0));
            size += photos.size();
        }
        JsonObject o = new JsonObject();
        o.add("storeBaseInfo", base);
        o.add("storeService", service);
        o.add("storeMainPhoto", covers.get(0));
        o.add("albumMainPhoto", covers);
        o.addProperty("albumSize", size);
        o.add("onlineRate", s.get("onlineRate"));
        o.addProperty("distance", from == null ? null : distance(from, s));
        o.addProperty("collectedFlag", favouritesOf(r).contains(s.get("commonCode").getAsString()));
        return o;
    }

    /** → [StoreAlbum]: one album a seat area, its first photo the cover. */
    private static Object album(JsonObject s) {
        JsonArray albums = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("areas")) {
            JsonObject area = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("name", area.get("name"));
            o.add("preview", area.getAsJsonArray("photos").get(0));
            o.add("url", area.get("photos"));
            albums.add(o);
        }
        return albums;
    }

    /** → [StoreAnnounces]. */
    private static Object announces(JsonObject s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("announces")) {
            JsonObject o = new JsonObject();
            o.add("content", e);
            o.add("iconUrl", null);
            list.add(o);
        }
        return list;
    }

    /** body {commonCode, collectFlag}: the signed-in member marks the store as a favourite, or not → true. */
    private Object collect(StubServer.Request r) {
        Account a = r.account();
        String code = store(r.string("commonCode")).get("commonCode").getAsString();
        Set<String> mine = favourites.computeIfAbsent(a.userId, k -> new HashSet<>());
        if (Boolean.TRUE.equals(r.bool("collectFlag"))) mine.add(code); else mine.remove(code);
        return true;
    }
}
