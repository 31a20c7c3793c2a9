/*
 * Runs ThreadCall.run on a five-thread pool, then posts callBack to a Handler, so callBack runs
 * after run on the handler's looper thread.
 */
package com.zenlelin.opp.frame.utils;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil
{
	public static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * The no-argument Handler binds to the looper of whichever thread first loads this class.
	 */
	public static Handler handler = new Handler();

	public static void thread(final ThreadCall call)
	{
		executorService.submit(new Runnable()
		{

			@Override
			public void run()
			{
				// If run throws, the exception stays in the Future and callBack is never posted.
				call.run();
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						call.callBack();
					}
				});
			}
		});
	}

	public interface ThreadCall
	{
		public void run();

		public void callBack();
	}
}
