package com.letv.star.socialcircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.star.session.CurrentUser;
import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;
import com.letv.star.util.GlobalVariable;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of this package's tests: signing in, opening screens, reading lists and requests. */
final class Social {

	private Social() {
	}

	/** Resets the server, seeds a user with these fields and signs in as it the way BeginLoginActivity saves a login. */
	static Map<String, String> signIn(String... keyValues) {
		Server.reset();
		Map<String, String> user = Server.signIn(keyValues);
		CurrentUser.sina = "0";
		GlobalVariable.getInstance().newFansCount = 0;
		GlobalVariable.getInstance().newWeiboFansCount = 0;
		CurrentUser.uid = user.get("uid");
		return user;
	}

	static Map<String, String> user(String nick) {
		return Server.addUser("nick", nick, "pwd", "secret", "sex", "1");
	}

	static Intent intent(Class<?> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> type, String... extras) {
		return (T) Host.open(intent(type, extras));
	}

	/** Waits until the activity's window shows the text. */
	static boolean shows(Activity activity, String text) {
		return Host.idleUntil(() -> Host.texts(activity).contains(text));
	}

	/** Lays the list out and returns the view of the list position (header included). */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts of the list's rows (laid out), one per line. */
	static String listed(ListView list) {
		StringBuilder out = new StringBuilder();
		row(list, 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(Host.texts(list.getChildAt(i)));
		}
		return out.toString();
	}

	/** Waits until the list's rows show the text. */
	static boolean lists(ListView list, String text) {
		return Host.idleUntil(() -> listed(list).contains(text));
	}

	/** Whether the laid-out button leaves its word the room of a line; native graphics read a background's padding. */
	static boolean fitsItsWord(TextView button) {
		return button.getLineHeight() <= button.getHeight() - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits for the request's count to reach n. */
	static boolean requested(String route, int n) {
		return Host.idleUntil(() -> Server.requests(route).size() >= n);
	}

	static boolean toasted(String text) {
		return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The class of the next activity the app started, skipping none. */
	static Intent next() {
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
		return Host.nextStarted();
	}

	static void clearStarted() {
		while (Host.nextStarted() != null) {
		}
	}
}
