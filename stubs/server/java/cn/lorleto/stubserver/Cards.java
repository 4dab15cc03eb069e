// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Member cards and real names: the cards made at the cafés' desks that no app account holds yet (seed
 * "memberCards", each with the name, ID card and mobile it was made with), merging such a card into an
 * account, binding a card by real name, moving a real name from another account, unbinding it, changing
 * the mobile and erasing the account. Alipay and face sign-in are services that cannot be had here.
 */
final class Cards {
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dX]");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /** A card made at a café's desk. */
    static final class StoreCard {
        final String memberCardNo;
        final String name;
        final String idCard;
        final String mobile;

        StoreCard(String memberCardNo, String name, String idCard, String mobile) {
            this.memberCardNo = memberCardNo;
            this.name = name;
            this.idCard = idCard;
            this.mobile = mobile;
        }
    }

    /** A real name bound to another account, waiting for the user to move it to this one. */
    private static final class PendingMove {
        final Account from;
        final String name;
        final String idCard;

        PendingMove(Account from, String name, String idCard) {
            this.from = from;
            this.name = name;
            this.idCard = idCard;
        }
    }

    private final StubServer server;
    private final Map<String, StoreCard> storeCards = new HashMap<>();
    /** userId → the café card whose mobile got a code to confirm the merge. */
    private final Map<String, StoreCard> pendingMerges = new HashMap<>();
    /** userId → the mobile a merged card had, which the user may keep instead. */
    private final Map<String, String> mergedMobiles = new HashMap<>();
    private final Map<String, PendingMove> pendingMoves = new HashMap<>();

    Cards(StubServer server) {
        this.server = server;
        JsonElement list = server.seed.get("memberCards");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                StoreCard card = new StoreCard(c.get("memberCardNo").getAsString(), c.get("name").getAsString(),
                        c.get("idCard").getAsString(), c.get("mobile").getAsString());
                storeCards.put(card.idCard, card);
            }
        }
    }

    void register() {
        server.route("POST", "/user/confirm/card", this::checkIdCard);
        server.route("POST", "/user/bind/card/commit", this::commitMerge);
        server.route("POST", "/user/choice/mobile", this::selectMobile);
        server.route("POST", "/user/bind/card-nocode", this::bindByRealName);
        server.route("POST", "/user/confirm/update/bind", this::confirmMove);
        server.route("POST", "/user/unbind/card", this::unbind);
        server.route("POST", "/user/change/mobile", this::changeMobile);
        server.route("POST", "/user/erase/info", this::erase);
        StubServer.Handler notAvailable = r -> {
            throw StubServer.ApiError.business("支付宝及人脸认证服务暂不可用，请使用手机号验证码登录");
        };
        server.route("POST", "/user/login/multi/pre", notAvailable);
        server.route("POST", "/user/open/card/ali", notAvailable);
        server.route("POST", "/user/alirp/open-card", notAvailable);
    }

    /**
     * Where an SMS login goes: a new mobile that a café card was made with confirms that card first (the
     * account waits without a bound card); an account without a bound card binds one; else home.
     */
    String loginState(Account account, boolean newUser) {
        if (newUser && storeCardOfMobile(account.mobile) != null) {
            account.bindCard = false;
            return "CONFIRM_CARD";
        }
        return account.bindCard ? "HOME" : "BIND_CARD";
    }

    private StoreCard storeCardOfMobile(String mobile) {
        for (StoreCard c : storeCards.values()) {
            if (c.mobile.equals(mobile)) return c;
        }
        return null;
    }

    private static String idCard(StubServer.Request r) {
        String idCard = r.string("idCard");
        idCard = idCard == null ? "" : idCard.trim().toUpperCase();
        if (!ID_CARD.matcher(idCard).matches()) {
            throw StubServer.ApiError.business("身份证格式错误");
        }
        return idCard;
    }

    private static JsonObject bindCardResponse(String mobile, String wyMobile) {
        JsonObject o = new JsonObject();
        o.addProperty("mobile", mobile);
        o.addProperty("wyMobile", wyMobile);
        return o;
    }

    private void merge(Account account, StoreCard card) {
        storeCards.remove(card.idCard);
        account.memberCardNo = card.memberCardNo;
        account.realName = card.name;
        account.idCard = card.idCard;
        account.bindCard = true;
    }

    /**
     * body {idCard} → BindCardResponse. The café card of this ID card is merged at once when it was made
     * with the account's mobile (mobile == wyMobile); else a code goes to the card's mobile (wyMobile).
     */
    private Object checkIdCard(StubServer.Request r) {
        Account account = r.account();
        String idCard = idCard(r);
        if (account.bindCard) {
            throw StubServer.ApiError.business("已绑定会员卡");
        }
        StoreCard card = storeCards.get(idCard);
        if (card == null) {
            throw StubServer.ApiError.business("未查到该身份证办理的会员卡");
        }
        if (card.mobile.equals(account.mobile)) {
            merge(account, card);
        } else {
            server.accounts.issueCode(card.mobile, "BIND_CARD");
            pendingMerges.put(account.userId, card);
        }
        return bindCardResponse(account.mobile, card.mobile);
    }

    /** body {code}: the code sent to the card's mobile → the card is merged; BindCardResponse. */
    private Object commitMerge(StubServer.Request r) {
        Account account = r.account();
        StoreCard card = pendingMerges.get(account.userId);
        if (card == null) {
            throw StubServer.ApiError.business("请先校验身份证");
        }
        if (!storeCards.containsKey(card.idCard)) {
            pendingMerges.remove(account.userId);
            throw StubServer.ApiError.business("该会员卡已被绑定");
        }
        if (!server.accounts.useCode(card.mobile, r.string("code"))) {
            throw StubServer.ApiError.business("验证码错误");
        }
        pendingMerges.remove(account.userId);
        merge(account, card);
        mergedMobiles.put(account.userId, card.mobile);
        return bindCardResponse(account.mobile, card.mobile);
    }

    /** body {mobile}: after a merge, the mobile kept: the account's or the one the merged card had. */
    private Object selectMobile(StubServer.Request r) {
        Account account = r.account();
        String mobile = r.string("mobile");
        String merged = mergedMobiles.get(account.userId);
        if (merged == null) {
            throw StubServer.ApiError.business("没有待选择的手机号");
        }
        if (!account.mobile.equals(mobile) && !merged.equals(mobile)) {
            throw StubServer.ApiError.business("只能选择合并前的手机号");
        }
        if (!account.mobile.equals(mobile)) {
            if (server.accounts.byMobile(mobile) != null) {
                throw StubServer.ApiError.business("该手机号已被其他账号使用");
            }
            server.accounts.changeMobile(account, mobile);
        }
        mergedMobiles.remove(account.userId);
        return true;
    }

    /**
     * body {name, idCard, mobile} → LoginResponse: binds the card of this real name to the signed-in
     * account. HOME when bound (a café card of this ID card is merged); CONFIRM_UPDATE_BIND when the ID
     * card is the real name of another account (existingMobile).
     */
    private Object bindByRealName(StubServer.Request r) {
        Account account = r.account();
        String name = r.string("name");
        if (name == null || name.trim().isEmpty()) {
            throw StubServer.ApiError.business("请填写姓名");
        }
        name = name.trim();
        String idCard = idCard(r);
        if (!account.mobile.equals(r.string("mobile"))) {
            throw StubServer.ApiError.business("手机号与登录手机号不一致");
        }
        if (!adult(idCard)) {
            throw StubServer.ApiError.business("你还未满18周岁，还不能上网哟");
        }
        if (account.bindCard && idCard.equals(account.idCard)) {
            return server.accounts.loginResponse(account, r.token, "HOME", "");
        }
        Account other = server.accounts.byIdCard(idCard);
        if (other != null && other != account) {
            if (!other.realName.equals(name)) {
                throw StubServer.ApiError.business("姓名与身份证不匹配");
            }
            pendingMoves.put(account.userId, new PendingMove(other, name, idCard));
            return server.accounts.loginResponse(account, r.token, "CONFIRM_UPDATE_BIND", other.mobile);
        }
        StoreCard card = storeCards.get(idCard);
        if (card != null) {
            if (!card.name.equals(name)) {
                throw StubServer.ApiError.business("姓名与身份证不匹配");
            }
            merge(account, card);
        } else {
            account.realName = name;
            account.idCard = idCard;
            account.bindCard = true;
        }
        return server.accounts.loginResponse(account, r.token, "HOME", "");
    }

    /** The ID card's birth date lies 18 years or more back. */
    static boolean adult(String idCard) {
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears() >= 18;
        } catch (DateTimeParseException e) {
            throw StubServer.ApiError.business("身份证格式错误");
        }
    }

    /** The real name waiting in bindByRealName moves from the other account to this one → LoginResponse. */
    private Object confirmMove(StubServer.Request r) {
        Account account = r.account();
        PendingMove move = pendingMoves.remove(account.userId);
        if (move == null || !move.idCard.equals(move.from.idCard)) {
            throw StubServer.ApiError.business("没有待确认的绑定");
        }
        String existingMobile = move.from.mobile;
        move.from.realName = "";
        move.from.idCard = "";
        move.from.bindCard = false;
        account.realName = move.name;
        account.idCard = move.idCard;
        account.bindCard = true;
        return server.accounts.loginResponse(account, r.token, "HOME", existingMobile);
    }

    /** The real name leaves the account; its card is no longer bound → UnBindCardResponse. */
    private Object unbind(StubServer.Request r) {
        Account account = r.account();
        if (!account.bindCard || account.realName.isEmpty()) {
            throw StubServer.ApiError.business("尚未实名绑卡");
        }
        account.realName = "";
        account.idCard = "";
        account.bindCard = false;
        JsonObject o = new JsonObject();
        o.addProperty("unbind", true);
        o.add("user", account.userInfoJson());
        return o;
    }

    /** body {mobile, verificationCode}: the code sent to the new mobile → BindCardResponse. */
    private Object changeMobile(StubServer.Request r) {
        Account account = r.account();
        String mobile = r.string("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            throw StubServer.ApiError.business("手机号格式不正确");
        }
        if (server.accounts.byMobile(mobile) != null) {
            throw StubServer.ApiError.business("该手机号已被其他账号使用");
        }
        if (!server.accounts.useCode(mobile, r.string("verificationCode"))) {
            throw StubServer.ApiError.business("验证码错误");
        }
        server.accounts.changeMobile(account, mobile);
        return bindCardResponse(mobile, mobile);
    }

    /** The account is erased; its token no longer works. */
    private Object erase(StubServer.Request r) {
        Account account = r.account();
        pendingMerges.remove(account.userId);
        mergedMobiles.remove(account.userId);
        pendingMoves.remove(account.userId);
        server.accounts.erase(account);
        return true;
    }
}
