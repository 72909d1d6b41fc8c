/*
 * Stand-in for the WeChat open SDK's IWXAPI (not served by any registry): the members this app
 * calls. Made by WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);

    /** Opens WeChat with the request; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);

    /**
     * Hands the response the intent carries to the handler's onResp; false when the intent
     * carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
