/*
 * Runs the message-server login, then keeps the logged-in connection open to read kick-out notices
 * and messages. login() stamps each request with a sequence number and queues doLogin on a single
 * daemon thread, so attempts run one at a time in call order. doLogin fetches host and port over
 * HTTP, sends the login packet over TCP and, on success, hands the socket to a separate reader
 * thread running receive. loginSeq, socket, messages and unreadCnt are shared between the caller,
 * worker and reader threads and are guarded by this object's monitor. logOut and every new login
 * raise loginSeq, so an older attempt or reader drops its results.
 */
package com.meedoon.smarttalk.imservice.manager;

import android.content.Context;
import android.content.Intent;

import com.meedoon.smarttalk.DB.sp.LoginSp;
import com.meedoon.smarttalk.DB.sp.SystemConfigSp;
import com.meedoon.smarttalk.imservice.event.LoginEvent;
import com.meedoon.smarttalk.imservice.event.MessageEvent;
import com.meedoon.smarttalk.imservice.event.SocketEvent;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 消息服务器登录
 *
 * Login takes two steps. A GET to the address stored as SystemConfigSp LOGINSERVER answers JSON
 * {"code":0,"ip":host,"port":tcpPort}. Then a TCP packet of 37 bytes goes to that host:
 * [0] 0xa1, [1..4] the user id (int, big-endian), [5..36] the ASCII of the password MD5. The
 * server answers [0] 0xa2, [1] status, where 0 or 1 means logged in. Results are posted on
 * EventBus as LoginEvent / SocketEvent. A logged-in connection stays open for what the server
 * sends: 0xa3 and a reason (1 logged in on another device, 2 usage time up) kicks the user out;
 * 0xa4, a length (int, big-endian) and that many bytes of UTF-8 JSON {"fromName", "content",
 * "time"} is a message, kept here and posted as MessageEvent.
 */
public class IMLoginManager {
	/**
	 * 10 s, used as the HTTP connect and read timeouts and as the TCP connect and login-reply
	 * timeouts.
	 */
	private static final int TIMEOUT_MS = 10000;
	private static IMLoginManager instance;

	/**
	 * A single daemon worker, so queued login attempts run strictly one after another and the
	 * thread does not hold the process open.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "IMLogin");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final OkHttpClient httpClient = new OkHttpClient.Builder()
			.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
			.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
			.build();
	private Context context;
	/**
	 * volatile because UI code reads these flags while the worker and reader threads write them.
	 */
	private volatile boolean logined = false;
	private volatile boolean kickout = false;
	/**
	 * Name of the logged-in session; doLogin compares it to skip a repeat login for the same user.
	 */
	private volatile String loginUser;
	//每次 login/logOut 加一，较早的登录结果不再生效
	private int loginSeq = 0;
	//登录后保持的连接
	private Socket socket;
	//收到的消息（新的在前）和未读数
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/**
	 * Messages received since the last clearUnreadCnt; logOut resets it to 0.
	 */
	private int unreadCnt = 0;

	public static synchronized IMLoginManager instance() {
		if (instance == null) {
			instance = new IMLoginManager();
		}
		return instance;
	}

	public void onStartIMManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean isLogined() {
		return logined;
	}

	public boolean isKickout() {
		return kickout;
	}

	public void setKickout(boolean kickout) {
		this.kickout = kickout;
	}

	/**
	 * Returns a copy so callers can iterate while the reader thread inserts new messages.
	 */
	public synchronized List<JSONObject> getMessages() {
		return new ArrayList<JSONObject>(messages);
	}

	public synchronized int getUnreadCnt() {
		return unreadCnt;
	}

	//消息已读
	public synchronized void clearUnreadCnt() {
		unreadCnt = 0;
	}

	/**
	 * 在后台线程登录，结果经 EventBus 发出
	 *
	 * @param user 登录名
	 * @param md5Pwd 密码的 MD5
	 */
	public void login(final String user, final String md5Pwd) {
		final int seq;
		synchronized (this) {
			// The number is taken on the calling thread, under the lock, to fix the order of
			// calls. Example: login gets seq 1, then logOut raises loginSeq to 2; when attempt 1
			// finishes it sees 1 != 2 and drops its result.
			seq = ++loginSeq;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				doLogin(seq, user, md5Pwd);
			}
		});
	}

	/**
	 * 退出登录：清除状态和存储的身份
	 */
	public void logOut() {
		synchronized (this) {
			// Raising loginSeq first makes any running doLogin and the old reader discard what
			// they get. Closing the socket also makes the reader's blocking read throw, which ends
			// that thread.
			loginSeq++;
			logined = false;
			loginUser = null;
			closeSocket();
			messages.clear();
			unreadCnt = 0;
		}
		// Done outside the lock. With the identity cleared, IMService no longer logs in again on
		// its next start command.
		LoginSp.instance().clearLoginInfo();
		EventBus.getDefault().post(LoginEvent.LOGIN_OUT);
	}

	private void doLogin(int seq, String user, String md5Pwd) {
		// Only the login name is compared; a repeat login for the same user posts
		// LOCAL_LOGIN_SUCCESS without touching the network.
		if (logined && user != null && user.equals(loginUser)) {
			EventBus.getDefault().post(LoginEvent.LOCAL_LOGIN_SUCCESS);
			return;
		}
		// Cleared before the network steps so isLogined() reports false while the new attempt
		// runs.
		logined = false;
		int userId = getUserId();
		// A missing name or password, or a user ID that could not be parsed (-1), ends here.
		if (user == null || md5Pwd == null || userId < 0) {
			LogUtils.log("IMLoginManager", "login info missing");
			EventBus.getDefault().post(LoginEvent.LOGIN_INNER_FAILED);
			return;
		}

		// 取消息服务器地址
		String ip;
		int port;
		try {
			// An unset or malformed URL makes Request.Builder.url throw. The catch below turns
			// that into REQ_MSG_SERVER_ADDRS_FAILED, the same as a non-2xx status, a code other
			// than 0, or a missing ip or port field.
			String addressUrl = SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER);
			Request request = new Request.Builder().url(addressUrl).build();
			Response response = httpClient.newCall(request).execute();
			try {
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.code());
				}
				JSONObject resultJson = new JSONObject(response.body().string());
				if (resultJson.getInt("code") != 0) {
					throw new IOException("code " + resultJson.getInt("code"));
				}
				ip = resultJson.getString("ip");
				port = resultJson.getInt("port");
			} finally {
				// Closed in finally so the HTTP connection is released even when parsing throws.
				response.close();
			}
		} catch (Exception e) {
			LogUtils.log("IMLoginManager", "req msg server addrs failed: " + e);
			EventBus.getDefault().post(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED);
			return;
		}

		// Created outside the try so the finally block can close it on every path, unless
		// ownership passed to the reader thread (keep).
		final Socket socket = new Socket();
		boolean keep = false;
		try {
			socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
			// This read timeout applies only to waiting for the login reply; it is reset to 0 once
			// the connection is kept.
			socket.setSoTimeout(TIMEOUT_MS);

			// Example: userId 258 (0x00000102) fills bytes 1..4 with 00 00 01 02. A password
			// shorter than 32 bytes leaves the remaining bytes 0; a longer one is cut at 32.
			byte[] head = new byte[37];
			head[0] = (byte) 0xa1;
			head[1] = (byte) (userId >>> 24);
			head[2] = (byte) (userId >>> 16);
			head[3] = (byte) (userId >>> 8);
			head[4] = (byte) userId;
			byte[] pwdBytes = md5Pwd.getBytes("US-ASCII");
			System.arraycopy(pwdBytes, 0, head, 5, Math.min(pwdBytes.length, 32));

			OutputStream os = socket.getOutputStream();
			os.write(head);
			os.flush();
			// Half-closes the connection: the server sees end of stream after the 37 bytes, while
			// this side can still read the reply and later packets.
			socket.shutdownOutput();

			InputStream is = socket.getInputStream();
			byte[] reply = new byte[2];
			int count = 0;
			// Loops because read may return fewer bytes than requested; a -1 before 2 bytes leaves
			// count short of 2.
			while (count < reply.length) {
				int read = is.read(reply, count, reply.length - count);
				if (read == -1) {
					break;
				}
				count += read;
			}

			LoginEvent event;
			// A short reply or a wrong first byte is an inner failure. Status 0 or 1 means
			// success, and any other status means wrong credentials.
			if (count < reply.length || reply[0] != (byte) 0xa2) {
				event = LoginEvent.LOGIN_INNER_FAILED;
			} else if (reply[1] == 0 || reply[1] == 1) {
				event = LoginEvent.LOGIN_OK;
			} else {
				event = LoginEvent.LOGIN_AUTH_FAILED;
			}
			// The staleness check and the socket handover happen under the lock. A concurrent
			// logOut therefore either runs first, so this attempt returns and finally closes the
			// socket, or runs after, and closes this socket itself.
			synchronized (this) {
				if (seq != loginSeq) {
					// 期间已退出或重新登录
					return;
				}
				if (event == LoginEvent.LOGIN_OK) {
					logined = true;
					loginUser = user;
					LoginSp.instance().setLoginInfo(user, md5Pwd);
					// Closes a connection left from an earlier session before replacing it.
					closeSocket();
					this.socket = socket;
					// Passes ownership of the socket to the reader thread, so finally leaves it
					// open.
					keep = true;
				}
			}
			if (keep) {
				// No read timeout while idle: the reader blocks until the server sends something
				// or the connection closes.
				socket.setSoTimeout(0);
				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						receive(socket, seq);
					}
				}, "IMReceive");
				reader.setDaemon(true);
				reader.start();
			}
			// Posted after the state change, so a LOGIN_OK subscriber calling isLogined() sees
			// true. A stale attempt returned earlier and posts nothing.
			EventBus.getDefault().post(event);
		} catch (IOException e) {
			LogUtils.log("IMLoginManager", "connect msg server failed: " + e);
			// Covers connect, write and read failures, including the 10 s wait for the reply
			// (SocketTimeoutException is an IOException).
			EventBus.getDefault().post(SocketEvent.CONNECT_MSG_SERVER_FAILED);
		} finally {
			if (!keep) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取已登录连接上服务器送来的踢出通知和消息，直到连接断开
	 */
	private void receive(Socket socket, int seq) {
		try {
			DataInputStream is = new DataInputStream(socket.getInputStream());
			while (true) {
				// Throws EOFException when the server closes the connection, which ends the loop
				// through the catch below.
				int type = is.readUnsignedByte();
				if (type == 0xa3) {
					int reason = is.readUnsignedByte();
					synchronized (this) {
						// A kick-out arriving after logOut or a newer login belongs to an old
						// session and is ignored.
						if (seq != loginSeq) {
							return;
						}
					}
					onKickout(reason);
					return;
				} else if (type == 0xa4) {
					// Example: 0xa4, then 00 00 00 05, then 5 bytes of JSON. readFully blocks
					// until all bytes arrive and throws at end of stream. Bad JSON also throws,
					// and either exception ends the reader.
					byte[] body = new byte[is.readInt()];
					is.readFully(body);
					JSONObject message = new JSONObject(new String(body, "UTF-8"));
					synchronized (this) {
						if (seq != loginSeq) {
							return;
						}
						// Inserted at index 0 so getMessages lists the newest message first.
						messages.add(0, message);
						unreadCnt++;
					}
					EventBus.getDefault().post(MessageEvent.MSG_RECEIVED);
				} else {
					// Without a known length the rest of the stream cannot be framed, so an
					// unknown packet type ends the reader thread.
					LogUtils.log("IMLoginManager", "unknown packet " + type);
					return;
				}
			}
		} catch (Exception e) {
			LogUtils.log("IMLoginManager", "msg server connection closed: " + e);
		}
	}

	/**
	 * 被踢下线：记下 kickout，退出登录（同应用的注销，不再自动登录），打开登录页并带上原因（KickOut 其他设备登录，KickUserOut 使用时间已到）
	 */
	private void onKickout(int reason) {
		// kickout stays true until setKickout(false) is called, and until then IMService skips its
		// automatic login.
		kickout = true;
		logOut();
		if (context != null) {
			TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(context);
			settings.putBoolean("AutoLogin", false);
			settings.putString("UserID", "");
			settings.putBoolean("IsLogined", false);
			Intent intent = new Intent(context, LoginActivity.class);
			// Needed because an application Context, not an Activity, starts the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Reason 2 maps to KickUserOut; 1 and any other value map to KickOut.
			intent.putExtra(reason == 2 ? "KickUserOut" : "KickOut", true);
			context.startActivity(intent);
		}
	}

	/**
	 * Called only under this object's lock. It closes only the socket held in the field, never one
	 * that doLogin still owns.
	 */
	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * 当前用户 ID：登录信息中的，或存储的 "UserID"；都没有时为 -1
	 */
	private int getUserId() {
		// Prefers the in-memory login info and falls back to the stored "UserID". Example: "1024"
		// gives 1024, while null, "" or "abc" make parseInt throw and give -1.
		String userId = null;
		if (GlobalConfig.USERBEAN_INFO != null) {
			userId = GlobalConfig.USERBEAN_INFO.getUserId();
		}
		if ((userId == null || userId.length() == 0) && context != null) {
			userId = TrayPreferencesUtil.getInstance(context).getString("UserID", "");
		}
		try {
			return Integer.parseInt(userId);
		} catch (Exception e) {
			return -1;
		}
	}
}
