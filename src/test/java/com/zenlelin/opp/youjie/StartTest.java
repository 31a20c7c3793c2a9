/*
 * Opens the app at its splash screen with no saved account and follows it to the login screen. It
 * then saves a screenshot of that screen under target/screens and prints the screen's visible
 * text. shoot lays the window out at a fixed 480×800 size and draws it into a bitmap. NATIVE
 * graphics mode lets Robolectric draw real pixels, so the PNG shows the screen rather than an
 * empty image.
 */
package com.zenlelin.opp.youjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenlelin.opp.youjie.activity.auth.LoginActivity;
import com.zenlelin.opp.youjie.activity.auth.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 应用的启动：打开启动页，走到它去的界面，打印屏幕上的文字，存一张截图到 target/screens/。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void splashWithoutAccountGoesToLogin() throws Exception {
		SplashActivity splash = launch();
		Intent intent = next(splash);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// With no account saved, the splash screen closes itself after starting login.
		assertTrue(splash.isFinishing());

		LoginActivity login = start(LoginActivity.class, intent);
		View root = login.getWindow().getDecorView();
		shoot(root, "login.png");
		String text = screenText(root);
		System.out.println("== " + login.getClass().getSimpleName() + " ==\n" + text);
		assertTrue(text.contains(login.getString(R.string.login)));
	}

	/** 把屏幕画成 PNG */
	static void shoot(View root, String name) throws Exception {
		// The window is not attached to a real display, so it is given an exact size and laid out
		// by hand. Without that, the views have zero size and the bitmap stays empty.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// Creates the folder, relative to the working directory, if it does not already exist.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
