// Stand-in for WeChat's open SDK (see ConstantsAPI). The pay service is not rebuilt: a pay request is
// answered at once, as WeChat answers, by starting the app's <package>.wxapi.WXPayEntryActivity with the
// outcome, and the outcome is always "not paid" (ERR_COMM): no money moves.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String KEY_PREPAY_ID = "_wxapi_payresp_prepayid";

    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId) {
        Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            /** The stand-in takes WeChat's place, so the pay path runs. */
            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) return false;
                Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM)
                        .putExtra(KEY_ERR_STR, "WeChat pay is not available: the order is not paid")
                        .putExtra(KEY_PREPAY_ID, ((PayReq) req).prepayId);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(KEY_ERR_CODE)) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(KEY_ERR_STR);
                resp.prepayId = intent.getStringExtra(KEY_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
