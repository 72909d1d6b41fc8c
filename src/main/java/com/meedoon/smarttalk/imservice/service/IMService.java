/*
 * Android service that initializes the preference stores and the login manager with its Context in
 * onCreate and gives clients the service object through a local binder. Each start command may
 * start a login with the stored identity. START_STICKY asks the system to recreate the service
 * after it is killed, which reaches that login check again.
 */
package com.meedoon.smarttalk.imservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.meedoon.smarttalk.DB.sp.ConfigurationSp;
import com.meedoon.smarttalk.DB.sp.LoginSp;
import com.meedoon.smarttalk.DB.sp.SystemConfigSp;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.minerex.bosshelper.util.LogUtils;

/**
 * 消息服务：持有登录管理和消息设置，供 IMServiceConnector 绑定
 *
 * On start it logs in again with the identity of the last successful login, if one is stored and
 * the user was not kicked out; logOut clears that identity.
 */
public class IMService extends Service {
	private final IMServiceBinder binder = new IMServiceBinder();
	/**
	 * The same singletons the rest of the app reaches through instance().
	 */
	private final IMLoginManager loginMgr = IMLoginManager.instance();
	private final LoginSp loginSp = LoginSp.instance();
	private ConfigurationSp configSp;

	/**
	 * A local binder: only clients in the same process can use it, and they get the service object
	 * directly.
	 */
	public class IMServiceBinder extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.log("IMService onCreate");
		// LoginSp and SystemConfigSp do nothing until init, and login reads both, so they must be
		// set up here. Android always calls onCreate before onStartCommand.
		SystemConfigSp.instance().init(this);
		loginSp.init(this);
		configSp = new ConfigurationSp(this);
		loginMgr.onStartIMManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LoginSp.SpLoginIdentity identity = loginSp.getLoginIdentity();
		// Skipped when already logged in, and after a kick-out until kickout is reset.
		if (identity != null && !loginMgr.isLogined() && !loginMgr.isKickout()) {
			loginMgr.login(identity.getLoginName(), identity.getPwd());
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public IMLoginManager getLoginManager() {
		return loginMgr;
	}

	public LoginSp getLoginSp() {
		return loginSp;
	}

	public ConfigurationSp getConfigSp() {
		return configSp;
	}
}
