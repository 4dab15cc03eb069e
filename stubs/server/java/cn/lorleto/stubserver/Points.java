// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's points (点币): their records, the point tasks and the point mall's address. A member's
 * records are copied from the seed of their mobile (seed "points": "records", each earned or spent
 * "daysAgo") when the account is made, and its balance follows them. Points expire a year after
 * they were earned; spending uses the oldest first. A task (seed "points": "tasks") is finished by what
 * the member did ("done": daily, birthday, yuleCard, invites, never); its reward is taken once, a daily
 * task's once a day, and becomes a record.
 */
final class Points {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Task statuses: not finished, reward waiting, reward taken. */
    private static final int NOT_FINISHED = 0, WILL_GET = 1, FINISHED = 2;
    /** Points that expire within this many days are named in the point info. */
    private static final int EXPIRE_NOTICE_DAYS = 30;

    private static final class Record {
        final boolean in;
        final String title;
        final LocalDateTime time;
        final int amount;

        Record(boolean in, String title, LocalDateTime time, int amount) {
            this.in = in;
            this.title = title;
            this.time = time;
            this.amount = amount;
        }
    }

    private final StubServer server;
    private final JsonObject seed;
    /** userId → the member's records, oldest first. */
    private final Map<String, List<Record>> records = new HashMap<>();
    /** userId + "/" + taskId → the day its reward was taken. */
    private final Map<String, LocalDate> taken = new HashMap<>();

    Points(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("points");
    }

    void register() {
        server.route("POST", "/wywk/point/info", this::info);
        server.route("POST", "/wywk/point/detail/list", this::detailList);
        server.route("POST", "/wywk/account/user/center/scoreExchange", this::exchangeUrl);
        server.route("POST", "/wywk/task/list", this::taskList);
        server.route("POST", "/wywk/task/takeReward", this::takeReward);
    }

    /** A new account's records: those of its mobile in the seed; the balance follows them. */
    void seedFor(Account account) {
        List<Record> list = records(account);
        JsonElement own = seed.getAsJsonObject("records").get(account.mobile);
        if (own == null) return;
        for (JsonElement e : own.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Record rec = new Record("IN".equals(o.get("type").getAsString()), o.get("title").getAsString(),
                    LocalDateTime.now().minusDays(o.get("daysAgo").getAsLong()), o.get("amount").getAsInt());
            list.add(rec);
            account.point += rec.in ? rec.amount : -rec.amount;
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
    }

    private List<Record> records(Account account) {
        return records.computeIfAbsent(account.userId, id -> new ArrayList<>());
    }

    /** Points earned (in) or spent now, with a record. */
    void add(Account account, boolean in, String title, int amount) {
        records(account).add(new Record(in, title, LocalDateTime.now(), amount));
        account.point += in ? amount : -amount;
    }

    /** PointAccount: the balance, and the unspent points that expire soonest within the notice period. */
    private Object info(StubServer.Request r) {
        Account account = r.account();
        List<Record> list = records(account);
        int spent = 0;
        for (Record rec : list) if (!rec.in) spent += rec.amount;
        int expiring = 0;
        LocalDate expiryDate = null;
        LocalDate noticeEnd = LocalDate.now().plusDays(EXPIRE_NOTICE_DAYS);
        for (Record rec : list) {
            if (!rec.in) continue;
            int left = rec.amount - Math.min(rec.amount, spent);
            spent -= rec.amount - left;
            LocalDate expires = rec.time.toLocalDate().plusYears(1);
            if (left > 0 && !expires.isAfter(noticeEnd)) {
                expiring += left;
                if (expiryDate == null) expiryDate = expires;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("point", account.point);
        o.addProperty("expiredScore", expiring);
        o.addProperty("expiredTime", expiryDate == null ? null : expiryDate.toString());
        return o;
    }

    /** body {type: IN or OUT, pageIndex from 1, pageSize}: that kind of the last year's records, newest first. */
    private Object detailList(StubServer.Request r) {
        String type = r.string("type");
        int index = Math.max(r.integer("pageIndex", 1), 1);
        int size = Math.max(r.integer("pageSize", 20), 1);
        LocalDateTime yearAgo = LocalDateTime.now().minusYears(1);
        List<Record> kept = new ArrayList<>();
        List<Record> all = records(r.account());
        for (int i = all.size() - 1; i >= 0; i--) {
            Record rec = all.get(i);
            if (rec.in == "IN".equals(type) && rec.time.isAfter(yearAgo)) kept.add(rec);
        }
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(kept.size(), index * size); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("type", kept.get(i).in ? "IN" : "OUT");
            o.addProperty("title", kept.get(i).title);
            o.addProperty("serviceTime", kept.get(i).time.format(TIME));
            o.addProperty("amount", kept.get(i).amount);
            page.add(o);
        }
        return page;
    }

    /** PointScoreUrl: the point mall, for this member. */
    private Object exchangeUrl(StubServer.Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("scoreExchangeUrl", seed.get("exchangeUrl").getAsString() + "?uid=" + r.account().userId);
        return o;
    }

    private int status(Account account, JsonObject task) {
        LocalDate day = taken.get(account.userId + "/" + task.get("taskId").getAsString());
        boolean daily = "DAILY".equals(task.get("taskType").getAsString());
        if (day != null && (!daily || day.equals(LocalDate.now()))) return FINISHED;
        return progress(account, task) >= task.get("target").getAsInt() ? WILL_GET : NOT_FINISHED;
    }

    /** How far the member is in the task, against its target. */
    private int progress(Account account, JsonObject task) {
        switch (task.get("done").getAsString()) {
            case "daily": return 1;
            case "birthday": return account.birthday == null || account.birthday.isEmpty() ? 0 : 1;
            case "yuleCard": return server.yuleCards.validCardTypes(account).isEmpty() ? 0 : 1;
            case "invites": return server.invites.completed(account);
            default: return 0;
        }
    }

    /** PointTaskInfo: the balance and each task with its status and progress. */
    private Object taskList(StubServer.Request r) {
        Account account = r.account();
        JsonArray tasks = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            int status = status(account, task);
            JsonObject o = new JsonObject();
            for (String key : new String[]{"taskId", "taskName", "taskType", "taskSubTitle", "picUrl", "description", "reward"}) {
                o.add(key, task.get(key));
            }
            o.addProperty("btnStatus", String.valueOf(status));
            o.addProperty("btnName", status == NOT_FINISHED ? task.get("btnName").getAsString() : status == WILL_GET ? "领取" : "已完成");
            if (task.has("progressType")) {
                int target = task.get("target").getAsInt();
                int current = Math.min(progress(account, task), target);
                JsonObject p = new JsonObject();
                p.addProperty("progressType", task.get("progressType").getAsString());
                p.addProperty("progressString", current + "/" + target);
                p.addProperty("progressCurrentCount", current);
                p.addProperty("progressTargetCount", target);
                p.addProperty("progressCurrentCountDouble", current);
                p.addProperty("progressTargetCountDouble", target);
                o.add("progress", p);
            }
            JsonObject show = new JsonObject();
            show.addProperty("showInRecommend", status != FINISHED);
            o.add("showSetting", show);
            tasks.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("point", account.point);
        o.add("taskList", tasks);
        return o;
    }

    /** body {taskId}: a finished task's reward becomes the member's points → PointTaskGetBody. */
    private Object takeReward(StubServer.Request r) {
        Account account = r.account();
        String taskId = r.string("taskId");
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (!task.get("taskId").getAsString().equals(taskId)) continue;
            int status = status(account, task);
            if (status == FINISHED) throw StubServer.ApiError.business("奖励已领取");
            if (status == NOT_FINISHED) throw StubServer.ApiError.business("任务未完成");
            taken.put(account.userId + "/" + taskId, LocalDate.now());
            int reward = task.get("reward").getAsInt();
            add(account, true, task.get("taskName").getAsString(), reward);
            JsonObject o = new JsonObject();
            o.addProperty("point", reward);
            o.addProperty("totalPoint", account.point);
            return o;
        }
        throw StubServer.ApiError.business("任务不存在");
    }
}
