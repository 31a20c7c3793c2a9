// Stand-in for ShareSDK's OnekeyShare share sheet (cn.sharesdk.onekeyshare.OnekeyShare): a plain
// list dialog of the app's custom entries followed by the platform names; a custom entry runs its
// listener, a platform gets its content from the app's callback and is handed it to share.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
	private static final String[] PLATFORMS = {"Wechat", "WechatMoments"};
	private final List<String> customLabels = new ArrayList<String>();
	private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
	private ShareContentCustomizeCallback callback;

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
			View.OnClickListener listener) {
		customLabels.add(label);
		customListeners.add(listener);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		List<String> items = new ArrayList<String>(customLabels);
		for (String name : PLATFORMS) {
			items.add(name);
		}
		new AlertDialog.Builder(context).setItems(items.toArray(new String[items.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < customListeners.size()) {
							customListeners.get(which).onClick(((AlertDialog) dialog).getListView());
							return;
						}
						Platform platform = new Platform(PLATFORMS[which - customListeners.size()]);
						Platform.ShareParams params = new Platform.ShareParams();
						params.put("platform", platform.getName());
						if (callback != null) {
							callback.onShare(platform, params);
						}
						platform.share(params);
					}
				}).show();
	}
}
