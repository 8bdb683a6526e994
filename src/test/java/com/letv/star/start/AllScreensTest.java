/*
 * Opens each screen of the app in turn, with the extras its callers put in, and collects every
 * failure into one assertion. setUp resets Server, signs in one user, adds a friend and a post by
 * that friend, and keeps their ids for the extras. Intents are built by class name through to().
 * open() loads each class and runs a full Robolectric setup, then the screen idles 300 ms and is
 * finished. Any Throwable is caught per screen and trimmed to the first lines of its stack trace.
 * One broken screen therefore neither stops the others nor hides their failures.
 */
package com.letv.star.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.letv.star.testsupport.Host;
import com.letv.star.testsupport.Server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every Activity of the manifest opens, signed in, with the Intent its caller
 * builds (the screens no code starts get a plain Intent).
 */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {

	/**
	 * Prefix for to(). The image operation screen lies outside it and is built directly from its
	 * class.
	 */
	private static final String PACKAGE = "com.letv.star.";

	private Context context;
	private String me;
	private String other;
	/**
	 * The pkid of the friend's post, passed as tlid to the comments screen.
	 */
	private String post;

	@Before
	public void setUp() {
		Server.reset();
		context = RuntimeEnvironment.getApplication();
		// This user becomes the signed-in one, and its uid is used for the fans and follow lists.
		Map<String, String> user = Server.signIn("nick", "小明", "sex", "1");
		Map<String, String> friend = Server.addUser("nick", "小红", "sex", "2");
		me = user.get("uid");
		other = friend.get("uid");
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("cat", "3");
		fields.put("desc", "一条动态");
		// Server.call's result is cast to a map to read the new post's "pkid".
		post = (String) ((Map<?, ?>) Server.call("addPost", other, fields)).get("pkid");
		// the detail screen keeps its request step in a static, reset only by its onPause
		com.letv.star.activities.square.SquareDetailActivity.currAction = com.letv.star.activities.square.SquareDetailActivity.IS_GETINFO;
	}

	@Test
	public void everyScreenOpens() {
		// Server is started before any screen opens, since several screens request data during
		// setup.
		Server.ensureStarted();
		List<Intent> intents = new ArrayList<Intent>();
		intents.add(to("LetvStarActivity"));
		intents.add(to("activities.GuideActivity"));
		intents.add(to("activities.begin.BeginLoginHomeActivity"));
		intents.add(to("activities.begin.BeginLoginActivity"));
		intents.add(to("activities.begin.BeginRegistUserNameActivity").putExtra("nick", "小明"));
		intents.add(to("activities.begin.BeginRegistNickNameActivity"));
		// Some screens read typed extras, such as this boolean or the int extras below, so values
		// are put with those types.
		intents.add(to("activities.timeline.FeedsActivity").putExtra("IsCahedDataInfo", true));
		intents.add(to("activities.timeline.LookActivity"));
		// The comments screen gets the seeded post and its owner, so its request has real data to
		// return.
		intents.add(to("activities.timeline.CommentsActivity").putExtra("tlid", post).putExtra("ouid", other));
		intents.add(to("activities.timeline.ImageViewZoomActivity").putExtra("burl", "http://upload.videoapp.example/files/star1.png")
				.putExtra("murl", "http://upload.videoapp.example/files/star1.png"));
		intents.add(to("activities.timeline.TimeLinePublishShowActivity"));
		intents.add(to("activities.timeline.TimelineShareShowActivity"));
		intents.add(to("activities.timeline.map.ViewPositionActivity").putExtra("lat", "39.9").putExtra("lon", "116.4").putExtra("loc", "北京"));
		intents.add(to("activities.navigation.DynamicActivity"));
		intents.add(to("activities.content.ContentActivity").putExtra("cat", "3"));
		intents.add(to("activities.content.CheckInActivity").putExtra("cat", "4"));
		intents.add(to("activities.content.ContentShareActivity"));
		intents.add(to("activities.content.LinkShareActivity"));
		intents.add(to("activities.content.SearchSelectUserActivity").putExtra("search", "0").putExtra("nick", "小").putExtra("selectedcount", 0));
		intents.add(to("activities.content.SelectUsersActivity").putExtra("IsCahedDataInfo", true).putExtra("IsWithFriendsCacheData", false));
		HashMap<String, String> message = new HashMap<String, String>();
		message.put("nick", "小红");
		message.put("msg", "来社交视频吧");
		intents.add(to("activities.commons.MessageEditActivity").putExtra("message", message));
		// A 100 by 80 ARGB_8888 bitmap is passed as the "data" extra.
		intents.add(new Intent(context, com.letv.filterimage.ImageOperateActivity.class)
				.putExtra("data", Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)));
		intents.add(to("PGSensitiveCamera.GSensitiveActivity"));
		intents.add(to("PGSensitiveCamera.GSensitiveCamera1"));
		intents.add(to("activities.cameras.UploadListActivity"));
		intents.add(to("activities.socialcircle.PersonInfoActivity").putExtra("ouid", other));
		intents.add(to("activities.socialcircle.FindFriendsListActivity"));
		intents.add(to("activities.socialcircle.FansListActivity").putExtra("ouid", me));
		intents.add(to("activities.socialcircle.FollowListActivity").putExtra("ouid", me));
		intents.add(to("activities.socialcircle.BlacklistActivity"));
		intents.add(to("activities.socialcircle.SearchResultActivity"));
		intents.add(to("activities.socialcircle.SearchStartListActivity"));
		intents.add(to("activities.socialcircle.EditUserNameActivity").putExtra("nick", "小明"));
		intents.add(to("activities.socialcircle.PhoneConfirmationActivity").putExtra("mark", 1));
		intents.add(to("activities.socialcircle.WeiboConfirmActivity"));
		intents.add(to("activities.socialcircle.findfriends.ContactListActivity"));
		intents.add(to("activities.socialcircle.findfriends.NearListActivity"));
		intents.add(to("activities.socialcircle.findfriends.WeiboFriendsListActivity"));
		intents.add(to("activities.socialcircle.searchstarts.StarHomeListActivity").putExtra("rel", "10").putExtra("cid", "1").putExtra("name", "明星"));
		intents.add(to("activities.socialcircle.searchstarts.DramaListActivity"));
		intents.add(to("activities.search.SearchActivity").putExtra("search", "0").putExtra("nick", "小"));
		intents.add(to("activities.search.WeiboSearchActivity").putExtra("search", "0").putExtra("nick", "小").putExtra("at", "t"));
		intents.add(to("activities.search.ContentShareSearchActivity").putExtra("cid", "1"));
		intents.add(to("activities.setting.SettingActivity"));
		intents.add(to("activities.setting.SettingFeedbackActivity"));
		intents.add(to("activities.setting.SettingVerInfoActivity"));
		intents.add(to("activities.pmessage.PMContactsListActivity"));
		intents.add(to("activities.privatemessage.PrivateMessageContentActivity").putExtra("ouid", other).putExtra("pic", "").putExtra("nick", "小红"));
		intents.add(to("activities.chathome.ChatHomeActivity").putExtra("cid", "1").putExtra("title", "聊天室"));
		intents.add(to("activities.maps.MapHomeActivity"));
		intents.add(to("activities.maps.LayerOperateActivity"));
		intents.add(to("activities.square.SquareActivity"));
		// The empty-string extras are still put, so every extra this screen reads is present.
		intents.add(to("activities.square.SquareDetailActivity").putExtra("id", "1").putExtra("cid", "1").putExtra("isalbum", "1")
				.putExtra("img", "").putExtra("url", "").putExtra("mmsid", ""));
		intents.add(to("activities.square.SquareChanelContentActivity").putExtra("cid", "1"));
		intents.add(to("activities.square.SquareCommActivity").putExtra("id", "1").putExtra("type", "1").putExtra("vid", "1"));
		intents.add(to("activities.square.SquareStarTvActivity").putExtra("name", "明星"));
		// The album extra is a nested map, with "single" holding cid and name and "vids" holding
		// one id. The vids list is reused as the data for AllTVActivity.
		HashMap<String, Object> album = new HashMap<String, Object>();
		HashMap<String, String> albumSingle = new HashMap<String, String>();
		albumSingle.put("cid", "1");
		albumSingle.put("name", "电影");
		album.put("single", albumSingle);
		ArrayList<String> vids = new ArrayList<String>();
		vids.add("1");
		album.put("vids", vids);
		intents.add(to("activities.square.AlbumDetailActivity").putExtra("data", album).putExtra("average", "8.0"));
		intents.add(to("activities.square.AllTVActivity").putExtra("cid", "2").putExtra("title", "电视剧").putExtra("data", vids));
		intents.add(to("activities.square.TVListActivity"));
		intents.add(to("activities.square.TVDetailActivity").putExtra("tvid", "1"));
		// PlayActivity needs its timeline action and URL extras; without them it has no mode to
		// play in.
		intents.add(to("tools.vedioplayer.PlayActivity").setAction("com.letv.star.timeline")
				.putExtra("url", "http://upload.videoapp.example/files/library.mp4").putExtra("mmsid", "").putExtra("title", "视频").putExtra("data", ""));
		// Opened with no extras at all.
		intents.add(to("tools.vedioplayer.VideoPlayerPage"));

		StringBuilder failed = new StringBuilder();
		// Each screen is opened, given 300 ms of idling for its first requests, and then finished
		// before the next one.
		for (Intent intent : intents) {
			try {
				Activity screen = open(intent);
				Host.idleUntil(() -> false, 300);
				screen.finish();
			} catch (Throwable e) {
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				// Each failure is listed under the screen's short class name, with up to six trace
				// lines joined by an indented line break.
				failed.append(intent.getComponent().getShortClassName()).append(": ")
						.append(trace.toString().lines().limit(6).reduce((a, b) -> a + "\n    " + b).orElse("")).append('\n');
			}
		}
		// Comparing against "" makes the message list every screen that failed at once.
		assertEquals("screens that do not open:\n" + failed, "", failed.toString());
	}

	private Intent to(String name) {
		// Builds an explicit Intent for the class named after the package prefix.
		return new Intent().setClassName(context, PACKAGE + name);
	}

	/**
	 * The cast is unchecked because Class.forName returns Class<?>. Each name in the list is
	 * expected to be an Activity.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume with the given Intent, so
		// failures in any of those steps surface here.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
