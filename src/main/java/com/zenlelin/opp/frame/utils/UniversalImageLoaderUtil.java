/*
 * Configures the global Universal Image Loader and builds three display option sets that differ
 * only in their placeholder drawable: an avatar, a background and a life photo. initImageLoader
 * initialises the loader and then builds all three sets, and each getter throws
 * IllegalStateException until its set exists. All three sets cache in memory and on disk and draw
 * corners with a radius of 5.
 */
package com.zenlelin.opp.frame.utils;

import android.content.Context;

import com.zenlelin.opp.youjie.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class UniversalImageLoaderUtil
{

	private static DisplayImageOptions options;
	private static DisplayImageOptions background;
	private static DisplayImageOptions photobackground;
	public static void initImageLoader(Context context)
	{
		// Display calls made without their own options get these defaults, which only turn on disk
		// caching.
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		initOptions();
		initBackground();
		initPhotoBackground();
	}

	public static void initOptions()
	{
		// Because of the null check, later calls keep the first set built, and this method does
		// not depend on the loader having been initialised.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_avatar) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
					.build();
		}
	}

	public static void initBackground()
	{
		if( background == null )
		{
			background = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.mine_background) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.mine_background) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.mine_background) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
			.build();
		}
	}
	public static void initPhotoBackground()
	{
		if( photobackground == null )
		{
			photobackground = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.lifephoto_default) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.lifephoto_default) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.lifephoto_default) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
			.build();
		}
	}
	/**
	 * Returns the avatar set, and throws if initOptions has not run, either directly or through
	 * initImageLoader.
	 */
	public static DisplayImageOptions getInstance()
	{
		if (options == null) {
			throw new IllegalStateException(
					UniversalImageLoaderUtil.class.getSimpleName()
							+ " is not initialized, call getInstance(..) method first.");
		}
		return options;
	}
	/**
	 * Throws unless initBackground has run, either directly or through initImageLoader.
	 */
	public static DisplayImageOptions getBackground()
	{
		if (background == null) {
			throw new IllegalStateException(
					UniversalImageLoaderUtil.class.getSimpleName()
							+ " is not initialized, call getInstance(..) method first.");
		}
		return background;
	}
	public static DisplayImageOptions getPhotoBackground()
	{
		if (photobackground == null) {
			throw new IllegalStateException(
					UniversalImageLoaderUtil.class.getSimpleName()
							+ " is not initialized, call getInstance(..) method first.");
		}
		return photobackground;
	}

}
