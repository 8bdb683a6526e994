package com.letv.star;

import android.app.Activity;

import com.letv.star.testsupport.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the replacement server and the app under Robolectric, the
 * way a phone starts it from the launcher, and reports the screen it reaches, with a picture of
 * it in target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Host.launch();
		File png = new File("target/start-screen.png");
		Host.screenshot(screen, png);
		System.out.println("Screen reached: " + screen.getClass().getName());
		System.out.println(Host.texts(screen));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
