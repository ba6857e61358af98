/*
 * Opens a chat with one counterpart whose account and display name arrive as Intent extras. The
 * message list is bound to the adapter once. Each non-empty send passes the text to the chat
 * client, clears the input and tells the adapter to redraw.
 */
package com.galrotro.happy_freight_car.huanxin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.galrotro.happy_freight_car.R;

/**
 * 与货主聊天：extra name 为标题，account 为环信会话
 */
public class Chat extends Activity {

	private String account;
	private ArrayAdapter<String> adapter;
	private EditText ed_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Bundle bundle = getIntent().getExtras();
		// Extras must be present: a missing bundle throws here, and a missing account stays null
		// for every later call.
		account = bundle.getString("account");
		ImageView imgBackUP = (ImageView) findViewById(R.id.img_back_up);
		TextView Title = (TextView) findViewById(R.id.tv_title);
		Title.setText(bundle.getString("name"));
		imgBackUP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 适配器直接用会话的消息列表，发送后刷新即可
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				EMChat.getInstance().getMessages(account));
		((ListView) findViewById(R.id.lv_message)).setAdapter(adapter);
		ed_message = (EditText) findViewById(R.id.ed_message);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ed_message.getText().toString();
				// Empty input is ignored, so nothing is sent and the field is not cleared.
				if (!text.equals("")) {
					EMChat.getInstance().send(account, text);
					ed_message.setText("");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
