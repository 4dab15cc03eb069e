// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * The member's profile (nickname, sex, region, birthday, avatar) and the app's version check against
 * the newest version in the seed ("appVersion").
 */
final class Profiles {
    private static final int MAX_NICKNAME = 12;
    private static final int MAX_AVATAR_BYTES = 2 * 1024 * 1024;

    private final StubServer server;

    Profiles(StubServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "/user/update", this::update);
        server.route("POST", "/user/update/birthday", this::updateBirthday);
        server.route("POST", "/user/avatar/update", this::updateAvatar);
        server.route("POST", "/wywk/version/check", this::checkVersion);
    }

    /** body {name, sex, provinceName, cityName, birthday}: the fields given change → UserInfo. */
    private Object update(StubServer.Request r) {
        Account account = r.account();
        String name = r.string("name");
        if (name != null) {
            name = name.trim();
            if (name.isEmpty() || name.codePointCount(0, name.length()) > MAX_NICKNAME) {
                throw StubServer.ApiError.business("昵称为1-" + MAX_NICKNAME + "个字");
            }
        }
        Integer sex = r.integer("sex");
        if (sex != null && (sex < 0 || sex > 2)) {
            throw StubServer.ApiError.business("性别不正确");
        }
        String birthday = r.string("birthday");
        if (birthday != null) checkBirthday(account, birthday);
        if (name != null) account.nickname = name;
        if (sex != null) account.sex = sex;
        if (r.string("provinceName") != null) account.province = r.string("provinceName");
        if (r.string("cityName") != null) account.city = r.string("cityName");
        if (birthday != null) account.birthday = birthday;
        return account.userInfoJson();
    }

    /** The birthday is set once, by a member with a bound card, to a past date. */
    private static void checkBirthday(Account account, String birthday) {
        if (!account.bindCard) throw StubServer.ApiError.business("请先实名绑卡");
        if (!account.birthday.isEmpty()) throw StubServer.ApiError.business("生日只能修改一次");
        try {
            if (LocalDate.parse(birthday).isAfter(LocalDate.now())) throw StubServer.ApiError.business("生日不能晚于今天");
        } catch (DateTimeParseException e) {
            throw StubServer.ApiError.business("生日格式错误");
        }
    }

    /** body {birthday} → true. */
    private Object updateBirthday(StubServer.Request r) {
        Account account = r.account();
        String birthday = r.string("birthday");
        checkBirthday(account, birthday == null ? "" : birthday);
        account.birthday = birthday;
        return true;
    }

    /**
     * multipart: the picture in the field avatarFile (2 MB at the most) → UserInfo whose avatar is a new
     * address for it. The picture itself is not served back.
     */
    private Object updateAvatar(StubServer.Request r) {
        Account account = r.account();
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"avatarFile\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        if (end <= start + 4) throw StubServer.ApiError.business("请选择头像图片");
        if (end - start - 4 > MAX_AVATAR_BYTES) throw StubServer.ApiError.business("头像不能超过2M");
        account.avatarVersion++;
        account.avatar = "/user/avatar/" + account.userId + "/" + account.avatarVersion + ".png";
        return account.userInfoJson();
    }

    /**
     * body {versionCode, versionName} → UpdateModel of the newest version when the app's is older (a
     * forced update below minVersionCode), else no data.
     */
    private Object checkVersion(StubServer.Request r) {
        JsonObject newest = server.seedObject("appVersion");
        int versionCode = r.integer("versionCode", 0);
        if (!newest.has("versionCode") || versionCode >= newest.get("versionCode").getAsInt()) return null;
        JsonObject o = new JsonObject();
        o.addProperty("androidDownloadUrl", newest.get("androidDownloadUrl").getAsString());
        o.addProperty("fileName", newest.get("fileName").getAsString());
        o.addProperty("updateDesc", newest.get("updateDesc").getAsString());
        o.addProperty("mustUpdate", versionCode < newest.get("minVersionCode").getAsInt());
        return o;
    }
}
