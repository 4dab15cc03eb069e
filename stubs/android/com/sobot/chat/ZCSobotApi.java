// Stand-in for the Sobot customer-service SDK (com.sobot.chat, not served by the registries): a chat
// service that cannot be had here, written for this project. Starting it does nothing.
package com.sobot.chat;

import android.content.Context;

public final class ZCSobotApi {
    private ZCSobotApi() {}

    public static void initSobotSDK(Context context, String appKey, String partnerId) {
    }
}
