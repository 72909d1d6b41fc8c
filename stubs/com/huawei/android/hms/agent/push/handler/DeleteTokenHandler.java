/*
 * Stand-in for the Huawei HMS agent's DeleteTokenHandler (HMS agent source kit, not served): the
 * callback HMSAgent.Push.deleteToken reports to.
 */
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rtnCode);
}
