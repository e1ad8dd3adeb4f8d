/*
 * Joins the group conversation named by the "groupID" extra and shows up to fifty past messages.
 * It then appends new ones as they arrive or are sent. Every message, whatever its source, goes
 * through showMessage, which turns it into one line in a plain string list. The SDK listener is
 * added in onCreate after the history request and removed in onDestroy.
 */
package com.vellalia.patient.activity.qav;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.vellalia.patient.R;
import com.vellalia.patient.root.Base2Activity;
import com.vellalia.patient.util.ToastUtil;

import java.util.List;

/**
 * 视频问诊聊天室：显示群组消息（打开期间他人的新消息随到随显），发送文字消息（启动时传入 "groupID"）
 */
public class ChatNewActivity extends Base2Activity {

	/**
	 * How many past messages loadMessages asks the conversation for.
	 */
	private static final int MESSAGE_COUNT = 50;

	private TIMConversation mConversation;
	private ArrayAdapter<String> mAdapter;
	private ListView chat_listView_msg;
	private EditText chat_editText_input;
	private Button chat_button_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_new);
		mConversation = TIMManager.getInstance().getConversation(getIntent().getStringExtra("groupID"));
		initView();
		loadMessages();
		TIMManager.getInstance().addMessageListener(mMessageListener);
	}

	@Override
	protected void onDestroy() {
		// Removed before the activity goes away, so later messages no longer reach this adapter.
		TIMManager.getInstance().removeMessageListener(mMessageListener);
		super.onDestroy();
	}

	/** 本群他人的新消息 */
	private final TIMMessageListener mMessageListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				// Own messages are skipped because sendText already shows them on success.
				// Messages from other conversations are dropped by comparing peers.
				if (!msg.isSelf() && mConversation.getPeer().equals(msg.getConversation().getPeer())) {
					showMessage(msg);
				}
			}
			return false;
		}
	};

	private void initView() {
		findViewById(R.id.title_imageButton_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_textView_content)).setText("聊天室");

		chat_listView_msg = (ListView) findViewById(R.id.chat_listView_msg);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		chat_listView_msg.setAdapter(mAdapter);

		chat_editText_input = (EditText) findViewById(R.id.chat_editText_input);
		chat_editText_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the base class's isHideInput flag when the input box or the send button
				// is tapped.
				isHideInput = false;
			}
		});
		chat_button_send = (Button) findViewById(R.id.chat_button_send);
		chat_button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isHideInput = false;
				sendText();
			}
		});
	}

	private void loadMessages() {
		mConversation.getMessage(MESSAGE_COUNT, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				// Cleared first so a repeat load replaces the list rather than appending to it.
				mAdapter.clear();
				for (TIMMessage msg : msgs) {
					showMessage(msg);
				}
			}

			@Override
			public void onError(int code, String desc) {
				ToastUtil.showShortToast(ChatNewActivity.this, "获取聊天记录失败：" + code + ":" + desc);
			}
		});
	}

	private void sendText() {
		String text = chat_editText_input.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showShortToast(this, "请输入消息内容");
			return;
		}
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		// Disabled until the SDK answers, so one tap sends one message.
		chat_button_send.setEnabled(false);
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onSuccess(TIMMessage sent) {
				chat_button_send.setEnabled(true);
				// The input is cleared only on success, so text that failed to send stays in the
				// box.
				chat_editText_input.setText("");
				showMessage(sent);
			}

			@Override
			public void onError(int code, String desc) {
				chat_button_send.setEnabled(true);
				ToastUtil.showShortToast(ChatNewActivity.this, "发送失败：" + code + ":" + desc);
			}
		});
	}

	private void showMessage(TIMMessage msg) {
		// Own messages are labelled 我 and others by sender, and the text of all elements is
		// joined. So sender u1 with elements a and b becomes "u1：ab".
		StringBuilder line = new StringBuilder(msg.isSelf() ? "我" : msg.getSender()).append("：");
		for (int i = 0; i < msg.getElementCount(); i++) {
			line.append(msg.getElement(i).getText());
		}
		mAdapter.add(line.toString());
		// Scrolls to the newest line after each add.
		chat_listView_msg.setSelection(mAdapter.getCount() - 1);
	}
}
