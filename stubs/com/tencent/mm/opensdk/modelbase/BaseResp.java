/*
 * Stand-in for the WeChat open SDK's BaseResp (not served by any registry): the members this app
 * reads from a response WeChat hands back.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
