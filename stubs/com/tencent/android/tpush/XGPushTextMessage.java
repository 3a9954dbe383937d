// Stand-in for the XG push SDK's XGPushTextMessage: a pushed message's title and content.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String title, content;

	public XGPushTextMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
