// Stand-in for ShareSDK's share platform (cn.sharesdk.framework.Platform). No platform client is on
// this device, so sharing only keeps what was handed over; getLastShared() reads it back.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {
	private static ShareParams lastShared;
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void share(ShareParams params) {
		lastShared = params;
	}

	public static ShareParams getLastShared() {
		return lastShared;
	}

	/** 分享内容; 键为 platform, title, text, shareType, url, imageData */
	public static class ShareParams extends HashMap<String, Object> {

		public void setTitle(String title) {
			put("title", title);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setImageData(Bitmap imageData) {
			put("imageData", imageData);
		}
	}
}
