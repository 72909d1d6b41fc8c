/*
 * Stand-in for the Huawei HMS agent's ConnectHandler (HMS agent source kit, not served): the
 * callback HMSAgent.connect reports to.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
