/*
 * Base class for components that bind IMService. connect starts a bind with BIND_AUTO_CREATE; the
 * connection callback takes the service from the binder and calls onIMServiceConnected; disconnect
 * unbinds and forgets it. getIMService returns null before the connection arrives and after a
 * disconnect.
 */
package com.meedoon.smarttalk.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.meedoon.smarttalk.imservice.service.IMService;

/**
 * 绑定 IMService；绑定完成后回调 onIMServiceConnected，之后 getIMService() 可用
 */
public abstract class IMServiceConnector {
	private IMService imService;
	private boolean bound = false;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Any other binder type leaves imService null, but onIMServiceConnected still runs, so
			// subclasses must check getIMService().
			if (service instanceof IMService.IMServiceBinder) {
				imService = ((IMService.IMServiceBinder) service).getService();
			}
			onIMServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			imService = null;
			// Android calls this when the service's process dies, not when unbinding.
			IMServiceConnector.this.onServiceDisconnected();
		}
	};

	public abstract void onIMServiceConnected();

	public abstract void onServiceDisconnected();

	/**
	 * @return 是否开始绑定
	 */
	public boolean connect(Context context) {
		Intent intent = new Intent(context, IMService.class);
		// bindService returns false when the bind could not start; disconnect then skips
		// unbinding.
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		return bound;
	}

	public void disconnect(Context context) {
		if (bound) {
			try {
				context.unbindService(connection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			bound = false;
		}
		// Cleared even when not bound, so getIMService reports null afterwards.
		imService = null;
	}

	public IMService getIMService() {
		return imService;
	}
}
