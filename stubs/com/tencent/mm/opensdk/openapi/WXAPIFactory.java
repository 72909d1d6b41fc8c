/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (not served by any registry): the member this
 * app calls. The API it makes is a plain one: registering only records the app id, and succeeds
 * when the WeChat app is installed on the phone. sendReq opens the WeChat app (package
 * com.tencent.mm) with an auth request's scope and state in the extras "wxapi_req_scope" and
 * "wxapi_req_state"; WeChat answers by opening the app's WXEntryActivity. handleIntent reads an
 * auth response from the intent's extras "wxapi_resp_errcode" (int) and "wxapi_resp_code"
 * (String, the auth code; absent when denied), the only kind of response this app asks WeChat for.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_REQ_SCOPE = "wxapi_req_scope";
    private static final String EXTRA_REQ_STATE = "wxapi_req_state";
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_AUTH_CODE = "wxapi_resp_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || !registerApp(appId)) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(WECHAT_PACKAGE);
            intent.putExtra(EXTRA_REQ_SCOPE, ((SendAuth.Req) req).scope);
            intent.putExtra(EXTRA_REQ_STATE, ((SendAuth.Req) req).state);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
