/*
 * Receives WeChat SDK callbacks through the API object held by LoginActivity. When the code-type
 * flag is 0, it saves the returned auth code and error code to tray preferences and broadcasts so
 * a listener can read them.
 */
package com.minerex.bosshelper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.WeiXinUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on LoginActivity.weiXinApi already being created; handleIntent calls back into
        // onReq or onResp on this activity.
        LoginActivity.weiXinApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:{
                //用户拒绝授权
            }break;
        }
        // The null check comes first so the Integer flag is never unboxed while null.
        if (WeiXinUtil.weiXinCodeType != null && WeiXinUtil.weiXinCodeType == 0) {
            TrayPreferencesUtil shared = TrayPreferencesUtil.getInstance(this);
            // The cast holds only for login responses, so this branch expects a SendAuth reply.
            shared.putString("WEI_XIN_CODE", ((SendAuth.Resp)baseResp).code);
            shared.putString("WEI_XIN_CODE_STATE", baseResp.errCode + "");
            sendBroadcast(new Intent("com.smartwork.weixincode.h5"));
        }
        // Runs on every response, so this activity never stays open.
        finish();
    }
}
