/*
 * Maps login and socket failure events to string resources for error tips. Events without a
 * specific tip, including the success and logout events, get the generic unexpected-error text.
 */
package com.meedoon.smarttalk.utils;

import com.meedoon.smarttalk.imservice.event.LoginEvent;
import com.meedoon.smarttalk.imservice.event.SocketEvent;
import com.minerex.bosshelper.R;

/**
 * 消息登录事件对应的提示文字
 */
public class IMUIHelper {
	/**
	 * A null event throws NullPointerException, because a switch on an enum reads its ordinal.
	 */
	public static int getLoginErrorTip(LoginEvent event) {
		switch (event) {
			case LOGIN_AUTH_FAILED:
				return R.string.im_login_error_auth_failed;
			case LOGIN_INNER_FAILED:
				return R.string.im_login_error_inner_failed;
			default:
				return R.string.im_login_error_unexpected;
		}
	}

	public static int getSocketErrorTip(SocketEvent event) {
		switch (event) {
			case CONNECT_MSG_SERVER_FAILED:
				return R.string.im_socket_error_connect_failed;
			case REQ_MSG_SERVER_ADDRS_FAILED:
				return R.string.im_socket_error_req_addrs_failed;
			default:
				return R.string.im_login_error_unexpected;
		}
	}
}
