/*
 * Stand-in for the WeChat open SDK's SendAuth (not served by any registry): the auth response and
 * the member this app reads from it.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        /** The auth code; null when the user denied the auth. */
        public String code;
    }
}
