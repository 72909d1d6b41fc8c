/*
 * Stand-in for the WeChat open SDK's SendAuth (not served by any registry): the auth request this
 * app sends, and the auth response and the member this app reads from it.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        /** The access asked for, e.g. "snsapi_userinfo". */
        public String scope;
        /** Handed back unchanged with the answer. */
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The auth code; null when the user denied the auth. */
        public String code;
    }
}
