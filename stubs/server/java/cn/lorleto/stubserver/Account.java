// Stand-in for the app's backend server (the real one cannot be had); written for this project.
package cn.lorleto.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One member account held in memory, with what the other areas of the server hang on it. */
final class Account {
    final String userId;
    String mobile;
    String nickname;
    /** 1 male, 0 female, null not given. */
    Integer sex;
    String avatar = "";
    /** How many avatars were uploaded: each gets its own address. */
    int avatarVersion;
    String birthday = "";
    String province = "";
    String city = "";
    String realName = "";
    /** The ID card number of the real name; "" when none. */
    String idCard = "";
    /** Changes when a café member card is merged into the account. */
    String memberCardNo;
    boolean bindCard = true;
    boolean validMemberCard = true;
    /** Balance in cents: money paid in, and money given on top of it. */
    long storedValueCashCents;
    long storedValueGiveCents;
    int point;
    String yuLeCardType = "UNKNOWN";

    /** Payments from the balance and sums paid into it, oldest first (Wallet). */
    final List<Wallet.Movement> movements = new ArrayList<>();
    /** The account's messages, oldest first. */
    final List<Messages.Record> messages = new ArrayList<>();
    /** Message providers this account blocks (refuseFlag). */
    final Set<Integer> refusedProviders = new HashSet<>();

    Account(String userId, String mobile, String memberCardNo) {
        this.userId = userId;
        this.mobile = mobile;
        this.memberCardNo = memberCardNo;
        this.nickname = maskMobile(mobile);
    }

    static String maskMobile(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    static double yuan(long cents) {
        return cents / 100.0;
    }

    /** The UserInfo the app parses. */
    JsonObject userInfoJson() {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("mobile", mobile);
        o.addProperty("nickname", nickname);
        o.addProperty("sex", sex);
        o.addProperty("avatar", avatar);
        o.addProperty("birthday", birthday);
        o.addProperty("province", province);
        o.addProperty("city", city);
        o.addProperty("realName", realName);
        o.addProperty("memberCardNo", memberCardNo);
        o.addProperty("isBindCard", bindCard);
        // a café card made for a minor and merged into the account may not be used
        o.addProperty("isValidMemberCard", validMemberCard && (idCard.isEmpty() || Cards.adult(idCard)));
        if (realName.isEmpty()) {
            o.add("aliInfo", null);
            o.add("aliRpRecord", null);
        } else {
            JsonObject aliInfo = new JsonObject();
            aliInfo.addProperty("realName", realName);
            o.add("aliInfo", aliInfo);
            JsonObject rp = new JsonObject();
            rp.addProperty("idCardNumber", idCard);
            rp.addProperty("name", realName);
            o.add("aliRpRecord", rp);
        }
        o.add("weChatInfo", null);
        return o;
    }
}
