/*
 * Stand-in for the WeChat open SDK's IWXAPI (not served by any registry): the member this app
 * calls. Made by WXAPIFactory.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);
}
