// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * The friends a member invited (seed "invites": "records", by mobile; status 0 not done yet, 1 rewarded,
 * 2 reward limit reached, 3 not qualified), the invite's QR code (the member's invite link, seed
 * "invites": "link") and its rules. A friend who has not finished yet can be reminded once a day.
 */
final class Invites {
    private static final int IN_COMPLETE = 0, COMPLETE = 1;
    private static final int QR_SIZE = 240;

    private final StubServer server;
    private final JsonObject seed;
    /** userId → the member's invited friends. */
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    /** userId + "/" + inviteeId → the day the friend was last reminded. */
    private final Map<String, LocalDate> reminded = new HashMap<>();

    Invites(StubServer server) {
        this.server = server;
        this.seed = server.seedObject("invites");
    }

    void register() {
        server.route("POST", "/user/invite/records", this::records);
        server.route("POST", "/user/invite/qrcode", this::qrCode);
        server.route("POST", "/vip-activity/v1/invite/invite-now", this::remind);
    }

    private List<JsonObject> records(Account account) {
        return records.computeIfAbsent(account.userId, id -> {
            List<JsonObject> list = new ArrayList<>();
            JsonElement own = seed.getAsJsonObject("records").get(account.mobile);
            if (own != null) {
                for (JsonElement e : own.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("completeDate", LocalDate.now().minusDays(o.remove("daysAgo").getAsLong()).toString());
                    list.add(o);
                }
            }
            return list;
        });
    }

    /** How many invited friends earned the member a reward. */
    int completed(Account account) {
        int n = 0;
        for (JsonObject o : records(account)) if (o.get("status").getAsInt() == COMPLETE) n++;
        return n;
    }

    /**
     * body {status}: 0 the friends not done yet, else those settled → InviteReward, with the cash
     * rewarded (yuan) and the number of friends not done yet.
     */
    private Object records(StubServer.Request r) {
        boolean waiting = r.integer("status", 0) == IN_COMPLETE;
        JsonArray list = new JsonArray();
        double cash = 0;
        int pending = 0;
        for (JsonObject o : records(r.account())) {
            int status = o.get("status").getAsInt();
            if (status == COMPLETE) cash += o.get("rewardAmount").getAsDouble();
            if (status == IN_COMPLETE) pending++;
            if ((status == IN_COMPLETE) == waiting) list.add(o);
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalAwardAmountCash", (int) cash);
        info.addProperty("totalAwardNum", pending);
        JsonObject o = new JsonObject();
        o.add("inviterecordList", list);
        o.add("inviteInfo", info);
        return o;
    }

    /** InviteQRCode: a PNG (data URL) of the member's invite link, and the rules. */
    private Object qrCode(StubServer.Request r) {
        String link = seed.get("link").getAsString() + "?code=" + r.account().memberCardNo;
        BufferedImage image = new BufferedImage(QR_SIZE, QR_SIZE, BufferedImage.TYPE_INT_RGB);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            for (int x = 0; x < QR_SIZE; x++)
                for (int y = 0; y < QR_SIZE; y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            JsonObject o = new JsonObject();
            o.addProperty("qrCode", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
            o.addProperty("activityRules", seed.get("rules").getAsString());
            return o;
        } catch (WriterException e) {
            throw StubServer.ApiError.business("二维码生成失败");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** body {inviteeId}: reminds a friend who has not finished yet, once a day → true. */
    private Object remind(StubServer.Request r) {
        Account account = r.account();
        String inviteeId = r.string("inviteeId");
        for (JsonObject o : records(account)) {
            if (!o.get("inviteeId").getAsString().equals(inviteeId)) continue;
            if (o.get("status").getAsInt() != IN_COMPLETE) throw StubServer.ApiError.business("好友已完成邀请任务");
            if (LocalDate.now().equals(reminded.put(account.userId + "/" + inviteeId, LocalDate.now()))) {
                throw StubServer.ApiError.business("今天已经提醒过TA了");
            }
            return true;
        }
        throw StubServer.ApiError.business("邀请记录不存在");
    }
}
