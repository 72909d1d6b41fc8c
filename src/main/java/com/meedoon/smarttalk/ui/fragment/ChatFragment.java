/*
 * Mirrors IMLoginManager's state: a status line showing whether the message server login holds,
 * and the received messages rendered as text, newest first. It subscribes to EventBus while its
 * view exists. It rebuilds the list from a fresh copy of the manager's messages on resume, on show
 * or hide, and on every login or message event. Each rebuild while the fragment is visible marks
 * all messages read and pushes the unread count to the host tab activity.
 */
package com.meedoon.smarttalk.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meedoon.smarttalk.imservice.event.LoginEvent;
import com.meedoon.smarttalk.imservice.event.MessageEvent;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.TabMainActivity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * 消息页：消息服务器的登录状态和收到的消息（发送人、时间、内容）；页面显示时消息即为已读，
 * 未读数显示在主页的消息标签上
 */
public class ChatFragment extends Fragment {
	private TextView loginStateTv;
	private ArrayAdapter<String> messageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		loginStateTv = (TextView) rootView.findViewById(R.id.chat_login_state_tv);
		ListView messageListView = (ListView) rootView.findViewById(R.id.chat_message_listview);
		messageListView.setEmptyView(rootView.findViewById(R.id.chat_empty_tv));
		messageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		messageListView.setAdapter(messageAdapter);
		refreshLoginState();
		// Registered after the views exist so handlers never find null fields; paired with
		// unregister in onDestroyView.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMessages();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		refreshMessages();
	}

	/**
	 * greenrobot EventBus calls onEventMainThread on the UI thread, whichever thread posted, such
	 * as the login worker.
	 */
	public void onEventMainThread(LoginEvent event) {
		refreshLoginState();
		// A login or logout can change the message list, since logOut clears it.
		refreshMessages();
	}

	public void onEventMainThread(MessageEvent event) {
		refreshMessages();
	}

	private void refreshMessages() {
		// Calls arriving before onCreateView are ignored.
		if (messageAdapter == null) {
			return;
		}
		IMLoginManager loginManager = IMLoginManager.instance();
		// While hidden, the unread count is kept so the tab badge can count messages arriving
		// meanwhile.
		if (!isHidden()) {
			loginManager.clearUnreadCnt();
		}
		// "time" is in seconds and is multiplied by 1000 for Date. A missing sender or content
		// shows as empty text, and a missing time becomes 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		messageAdapter.clear();
		for (JSONObject message : loginManager.getMessages()) {
			messageAdapter.add(message.optString("fromName") + "  " + format.format(new Date(message.optLong("time") * 1000))
					+ "\n" + message.optString("content"));
		}
		// Only a TabMainActivity host receives the badge count.
		if (getActivity() instanceof TabMainActivity) {
			((TabMainActivity) getActivity()).setUnreadMessageCnt(loginManager.getUnreadCnt());
		}
	}

	private void refreshLoginState() {
		if (loginStateTv == null) {
			return;
		}
		// The label follows isLogined() rather than which event arrived, so failures and
		// LOCAL_LOGIN_SUCCESS land here too.
		if (IMLoginManager.instance().isLogined()) {
			loginStateTv.setText(R.string.chat_msg_server_logined);
		} else {
			loginStateTv.setText(R.string.chat_msg_server_not_logined);
		}
	}
}
