package com.zenlelin.opp.frame.utils;

import android.os.Environment;

/**
 * SD卡路径
 */
public class SdCardUtil {

	/** 拍照、裁剪图片的保存目录 */
	public static final String LOADPIC_PATH = Environment.getExternalStorageDirectory() + "/youjie/";
}
