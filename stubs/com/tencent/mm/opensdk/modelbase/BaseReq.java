/*
 * Stand-in for the WeChat open SDK's BaseReq (not served by any registry): a request WeChat hands
 * to the app; this app only names the type.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
