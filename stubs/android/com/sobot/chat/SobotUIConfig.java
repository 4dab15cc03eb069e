// Stand-in for the Sobot customer-service SDK (not served by the registries): the chat screen's
// colours and icon, written for this project.
package com.sobot.chat;

public final class SobotUIConfig {
    public static int sobot_titleTextColor;
    public static int sobot_titleBgColor;
    public static int sobot_moreBtnImgId;

    private SobotUIConfig() {}
}
