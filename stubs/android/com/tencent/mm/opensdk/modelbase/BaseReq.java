// Stand-in for WeChat's open SDK (see ConstantsAPI): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
