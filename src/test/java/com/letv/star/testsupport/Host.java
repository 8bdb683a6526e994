package com.letv.star.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.views.NavigationLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: starts the launcher the way Android does (the Application of
 * the manifest is already created by Robolectric), follows the activities the app starts, lets
 * the app's background requests finish, and reports the screen it reached.
 */
public final class Host {

	private Host() {
	}

	/** Runs the main looper (and its clock) until the condition holds or ten seconds pass. */
	public static boolean idleUntil(BooleanSupplier done) {
		return idleUntil(done, 10000);
	}

	/** Runs the main looper (and its clock) until the condition holds or the time passes. */
	public static boolean idleUntil(BooleanSupplier done, long millis) {
		return until(done, millis, true);
	}

	/** Waits, without running the main looper, until the condition holds or ten seconds pass. */
	public static boolean waitUntil(BooleanSupplier done) {
		return until(done, 10000, false);
	}

	private static boolean until(BooleanSupplier done, long millis, boolean idle) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (idle) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/**
	 * Waits, with the main looper held, until the list screen's answer (message 801) is queued,
	 * then moves its list a pixel down without measuring it again, as a spinner above it would.
	 */
	public static void layOutBeforeAnswer(BaseListActivity screen) {
		long end = System.currentTimeMillis() + 10000;
		while (!screen.handler.hasMessages(801) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		ListView list = list(screen);
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
	}

	/** Creates, starts and resumes the activity an Intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

	/**
	 * Opens the screen an Intent names on top of the one openOnTop opened last, which is paused and
	 * stopped as Android does.
	 */
	@SuppressWarnings("unchecked")
	public static Activity openOnTop(Intent intent) {
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			screens.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return screens.peek().get();
	}

	/** The screens openOnTop opened and that are still there, top first. */
	public static Deque<ActivityController<? extends Activity>> screens() {
		return screens;
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app asks to start, waiting up to ten seconds for it; or null. */
	public static Intent awaitStarted() {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/**
	 * Clicks the side menu's item (NavigationLinearLayout, items tagged with their screen's class)
	 * for the screen cls; returns the Intent the click started.
	 */
	public static Intent fromMenu(Class<?> cls) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NavigationLinearLayout menu = new NavigationLinearLayout(host, null);
		menu.findViewWithTag(cls).performClick();
		return awaitStarted();
	}

	/** Clicks the side menu's item for the screen cls and opens that screen with openOnTop. */
	public static Activity openFromMenu(Class<?> cls) {
		return openOnTop(fromMenu(cls));
	}

	/**
	 * Starts the launcher activity and follows each activity the app starts, until the screen
	 * stays put; returns the activity reached.
	 */
	public static Activity launch() {
		Server.ensureStarted();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = open(launcher);
		final Intent[] next = new Intent[1];
		while (idleUntil(() -> (next[0] = nextStarted()) != null, 3000)) {
			if (next[0].getComponent() == null) {
				break;
			}
			current = open(next[0]);
		}
		return current;
	}

	/** The activity's list: the first ListView of its window. */
	public static ListView list(Activity activity) {
		return first(activity.getWindow().getDecorView(), ListView.class);
	}

	/** The first view of a view tree (the view itself, then its children in order) that is of type, or null. */
	public static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the activity's window shows, one per line. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view tree shows, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, width, height);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
