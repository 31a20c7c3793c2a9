package com.zenlelin.opp.frame.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
