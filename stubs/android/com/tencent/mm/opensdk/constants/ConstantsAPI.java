// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), written for this project: WeChat pay is a billing
// service, not rebuilt. The served SDK can only hand a pay request to the WeChat app, which this device lacks.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    private ConstantsAPI() {}

    public static final int COMMAND_PAY_BY_WX = 5;
}
