/*
 * Stand-in for the Huawei HMS agent's GetTokenHandler (HMS agent source kit, not served): the
 * callback HMSAgent.Push.getToken reports to.
 */
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
