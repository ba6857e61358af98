package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 环信 (Easemob) 即时通讯 SDK 的替身：只有本应用调用的成员，消息只保存在内存里。
 */
public class EMChat {
	private static final EMChat instance = new EMChat();
	private String user;
	private HashMap<String, List<String>> conversations = new HashMap<String, List<String>>();

	public static EMChat getInstance() {
		return instance;
	}

	public boolean isLoggedIn() {
		return user != null;
	}

	/**
	 * Accepts any password, unlike Easemob, which checks the login with its server.
	 */
	public void login(String user, String password) {
		this.user = user;
	}

	/** 给 to 发一条消息 */
	public void send(String to, String text) {
		getMessages(to).add(text);
	}

	/** 与 to 的会话消息 */
	public List<String> getMessages(String to) {
		List<String> list = conversations.get(to);
		if (list == null) {
			list = new ArrayList<String>();
			conversations.put(to, list);
		}
		return list;
	}
}
