/*
 * Sets up the app's shared services once at process start. It keeps a static handle to itself so
 * that static helpers such as getServerUrl can reach a Context. The chat helper is a static object
 * created when the class loads and initialized in onCreate.
 */
package com.zenlelin.opp.youjie.application;

import android.app.Application;
import android.content.pm.PackageManager;

import com.easemob.applib.controller.MyHXSDKHelper;
import com.zenlelin.opp.frame.utils.AddressParse;
import com.zenlelin.opp.frame.utils.Preference;
import com.zenlelin.opp.frame.utils.SdCardUtil;
import com.zenlelin.opp.frame.utils.UniversalImageLoaderUtil;
import com.zenlelin.opp.frame.utils.VolleyUtil;

import java.io.File;

/**
 * 应用入口：初始化存储、网络、图片加载、地址数据和即时通讯
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;
	private static MyHXSDKHelper hxSDKHelper = new MyHXSDKHelper();
	private static String serverUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any init call, so getServerUrl can be used from this point on.
		instance = this;
		Preference.init(this);
		VolleyUtil.init(this);
		UniversalImageLoaderUtil.initImageLoader(this);
		AddressParse.init(this);
		hxSDKHelper.onInit(this);
		// Creates the picture folder and any missing parent folders; if the folder already exists,
		// nothing changes.
		new File(SdCardUtil.LOADPIC_PATH).mkdirs();
	}

	public static MyHXSDKHelper getHxSDKHelper() {
		return hxSDKHelper;
	}

	/**
	 * 服务器地址，取自 AndroidManifest 的 meta-data "server_url"
	 */
	public static String getServerUrl() {
		// Read from the manifest on the first call and cached for later calls.
		if (serverUrl == null) {
			try {
				serverUrl = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("server_url");
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return serverUrl;
	}
}
