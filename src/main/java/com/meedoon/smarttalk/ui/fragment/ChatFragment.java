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
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.minerex.bosshelper.R;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 消息页：消息服务器的登录状态和消息列表
 */
public class ChatFragment extends Fragment {
	private TextView loginStateTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		loginStateTv = (TextView) rootView.findViewById(R.id.chat_login_state_tv);
		ListView messageListView = (ListView) rootView.findViewById(R.id.chat_message_listview);
		messageListView.setEmptyView(rootView.findViewById(R.id.chat_empty_tv));
		messageListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
		refreshLoginState();
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(LoginEvent event) {
		refreshLoginState();
	}

	private void refreshLoginState() {
		if (loginStateTv == null) {
			return;
		}
		if (IMLoginManager.instance().isLogined()) {
			loginStateTv.setText(R.string.chat_msg_server_logined);
		} else {
			loginStateTv.setText(R.string.chat_msg_server_not_logined);
		}
	}
}
