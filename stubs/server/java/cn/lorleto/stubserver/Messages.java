// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message centre: providers (message sources), their records, the unread count and the
 * per-provider block setting. Every new account gets the seed messages, unread.
 */
final class Messages {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());
    static final int DEFAULT_PAGE_SIZE = 20;
    static final int MAX_PAGE_SIZE = 100;

    /** One message of one account. */
    static final class Record {
        final int id;
        final int providerId;
        final long sendTime;
        final Long activityEndTime;
        /** The seed fields, placeholders filled in. */
        final JsonObject fields;
        boolean read;

        Record(int id, int providerId, long sendTime, Long activityEndTime, JsonObject fields) {
            this.id = id;
            this.providerId = providerId;
            this.sendTime = sendTime;
            this.activityEndTime = activityEndTime;
            this.fields = fields;
        }
    }

    private final StubServer server;
    private final Map<Integer, JsonObject> providers = new LinkedHashMap<>();
    private int nextId = 1;

    Messages(StubServer server) {
        this.server = server;
        JsonElement list = server.seed.get("messageProviders");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                providers.put(p.get("providerId").getAsInt(), p);
            }
        }
    }

    void register() {
        server.route("POST", "/messageWeb/app/providersCountMsg", r -> unreadCount(r.account()));
        server.route("POST", "/messageWeb/app/providers", r -> providerList(r.account()));
        server.route("POST", "/messageWeb/app/providerMsgRecords", this::records);
        server.route("POST", "/messageWeb/app/providerSetting", r -> {
            Account a = r.account();
            return setting(a, provider(r));
        });
        server.route("POST", "/messageWeb/app/postProviderSetting", r -> {
            Account a = r.account();
            int providerId = provider(r);
            Boolean refuse = r.bool("refuseFlag");
            if (refuse == null) throw StubServer.ApiError.business("缺少参数refuseFlag");
            if (refuse) a.refusedProviders.add(providerId);
            else a.refusedProviders.remove(providerId);
            return true;
        });
    }

    /** Gives a new account the seed messages, unread, sent the seed's minutesAgo before now. */
    void seedFor(Account account) {
        JsonElement list = server.seed.get("messages");
        if (list == null || !list.isJsonArray()) return;
        long now = System.currentTimeMillis();
        List<Record> made = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject fields = e.getAsJsonObject().deepCopy();
            int providerId = fields.get("providerId").getAsInt();
            long sendTime = now - (fields.has("minutesAgo") ? fields.get("minutesAgo").getAsLong() : 0) * 60_000L;
            Long activityEnd = fields.has("activityEndInDays")
                    ? now + fields.get("activityEndInDays").getAsLong() * 86_400_000L : null;
            for (String key : new String[]{"title", "summary", "msgTplName"}) {
                if (fields.has(key) && !fields.get(key).isJsonNull()) {
                    fields.addProperty(key, fields.get(key).getAsString()
                            .replace("{memberCardNo}", account.memberCardNo)
                            .replace("{nickname}", account.nickname)
                            .replace("{mobile}", account.mobile));
                }
            }
            made.add(new Record(nextId++, providerId, sendTime, activityEnd, fields));
        }
        made.sort(Comparator.comparingLong(r -> r.sendTime));
        account.messages.addAll(made);
    }

    /** Unread messages of providers the account does not block. */
    int unreadCount(Account a) {
        int n = 0;
        for (Record r : a.messages) {
            if (!r.read && !a.refusedProviders.contains(r.providerId)) n++;
        }
        return n;
    }

    private int provider(StubServer.Request r) {
        Integer id = r.integer("providerId");
        if (id == null) throw StubServer.ApiError.business("缺少参数providerId");
        if (!providers.containsKey(id)) throw StubServer.ApiError.business("消息类型不存在");
        return id;
    }

    /** List of Message: one per provider, with its unread count and its latest message. */
    private JsonArray providerList(Account a) {
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : providers.entrySet()) {
            int providerId = e.getKey();
            JsonObject p = e.getValue();
            Record last = null;
            int unread = 0;
            for (Record r : a.messages) {
                if (r.providerId != providerId) continue;
                if (!r.read) unread++;
                if (last == null || r.sendTime >= last.sendTime) last = r;
            }
            JsonObject o = new JsonObject();
            o.addProperty("providerId", providerId);
            o.addProperty("providerName", str(p, "providerName"));
            o.addProperty("providerIcon", str(p, "providerIcon"));
            o.addProperty("showStyle", str(p, "showStyle"));
            o.addProperty("unreadCount", unread);
            o.addProperty("lastMsgTitle", last == null ? null : str(last.fields, "title"));
            o.addProperty("lastMsgSummary", last == null ? null : str(last.fields, "summary"));
            o.addProperty("lastMsgTime", last == null ? null : TIME.format(Instant.ofEpochMilli(last.sendTime)));
            o.addProperty("refuseFlag", a.refusedProviders.contains(providerId));
            out.add(o);
        }
        return out;
    }

    /**
     * body {providerId?, msgId?, pageNum (from 1, default 1), pageSize (default 20)} → List of
     * MessageRecord, newest first. msgId picks one message; providerId limits to one provider.
     * The records answered are marked read; the answer shows readFlag as it was before.
     */
    private Object records(StubServer.Request req) {
        Account a = req.account();
        Integer msgId = req.integer("msgId");
        Integer providerId = req.body.has("providerId") ? provider(req) : null;
        List<Record> matching = new ArrayList<>();
        for (Record r : a.messages) {
            if (msgId != null && r.id != msgId) continue;
            if (providerId != null && r.providerId != providerId) continue;
            matching.add(r);
        }
        if (msgId != null && matching.isEmpty()) throw StubServer.ApiError.business("消息不存在");
        matching.sort(Comparator.comparingLong((Record r) -> r.sendTime).reversed()
                .thenComparing(Comparator.comparingInt((Record r) -> r.id).reversed()));
        int pageNum = Math.max(1, req.integer("pageNum", 1));
        int pageSize = req.integer("pageSize", DEFAULT_PAGE_SIZE);
        if (pageSize < 1) pageSize = DEFAULT_PAGE_SIZE;
        pageSize = Math.min(pageSize, MAX_PAGE_SIZE);
        long from = (long) (pageNum - 1) * pageSize;
        JsonArray out = new JsonArray();
        for (long i = from; i < matching.size() && i < from + pageSize; i++) {
            Record r = matching.get((int) i);
            out.add(recordJson(a, r));
            r.read = true;
        }
        return out;
    }

    private JsonObject recordJson(Account a, Record r) {
        JsonObject p = providers.get(r.providerId);
        JsonObject f = r.fields;
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("providerId", r.providerId);
        o.add("templateId", null);
        o.addProperty("msgSendTime", TIME.format(Instant.ofEpochMilli(r.sendTime)));
        o.addProperty("msgTypeIcon", str(p, "providerIcon"));
        o.addProperty("coverUrl", strOr(f, "coverUrl", ""));
        o.addProperty("msgTplName", strOr(f, "msgTplName", ""));
        o.addProperty("msgTypeName", strOr(f, "msgTypeName", str(p, "providerName")));
        o.addProperty("summary", strOr(f, "summary", ""));
        o.addProperty("title", strOr(f, "title", ""));
        o.addProperty("buttonName", strOr(f, "buttonName", ""));
        o.addProperty("jumpUrl", str(f, "jumpUrl"));
        o.addProperty("refuseFlag", a.refusedProviders.contains(r.providerId));
        o.addProperty("readFlag", r.read ? "0" : "1");
        o.addProperty("showStyle", str(p, "showStyle"));
        o.addProperty("contentType", strOr(f, "contentType", ""));
        o.add("tplData", null);
        o.addProperty("ifJump", strOr(f, "ifJump", "0"));
        o.addProperty("operationHint", str(f, "operationHint"));
        o.addProperty("followUpUrl", str(f, "followUpUrl"));
        o.addProperty("operationHintColor", str(f, "operationHintColor"));
        o.addProperty("activityEndTime",
                r.activityEndTime == null ? null : TIME.format(Instant.ofEpochMilli(r.activityEndTime)));
        o.add("investigationEndTime", null);
        o.addProperty("questionFlag", false);
        o.addProperty("isAnswered", true);
        o.add("questionName", null);
        o.add("msgAppQuestionInfo", null);
        return o;
    }

    /** MessageSetting of one provider. */
    private JsonObject setting(Account a, int providerId) {
        JsonObject o = new JsonObject();
        o.addProperty("providerId", providerId);
        o.addProperty("providerName", str(providers.get(providerId), "providerName"));
        o.addProperty("refuseFlag", a.refusedProviders.contains(providerId));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String strOr(JsonObject o, String key, String fallback) {
        String s = str(o, key);
        return s == null ? fallback : s;
    }
}
