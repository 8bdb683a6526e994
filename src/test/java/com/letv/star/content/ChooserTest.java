/*
 * Drives the timeline's publish chooser once per choice and checks what the timeline starts from
 * the chooser's answer. Before each test, Publish.signIn resets the fake server and signs in a
 * user, and Publish.timeline opens the timeline. choose then makes one full round trip: it clicks
 * the publish icon, opens the chooser that was asked for, taps one icon, hands the chooser's
 * result code and intent back to the timeline, and reads what the timeline starts next. One test
 * calls choose five times on the same timeline, and each call reads the starts that follow its own
 * click.
 */
package com.letv.star.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.letv.star.R;
import com.letv.star.PGSensitiveCamera.GSensitiveCamera1;
import com.letv.star.activities.content.CheckInActivity;
import com.letv.star.activities.content.ContentActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.TimeLinePublishShowActivity;
import com.letv.star.testsupport.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The publish chooser's choices lead to their screens. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

	private FeedsActivity timeline;

	@Before
	public void signIn() {
		Publish.signIn("chooser");
		// The field keeps one timeline for every choose call in the test, since it is the activity
		// that receives the chooser's result.
		timeline = Publish.timeline();
	}

	/** Opens the chooser from the timeline, taps one icon and hands its answer back; returns what the timeline starts. */
	private Intent choose(int icon) {
		Publish.click(timeline, R.id.panel_timeline_publish_imageview);
		// The chooser is started for a result, so the for-result record holds the intent that
		// routes the answer back later.
		ShadowActivity.IntentForResult asked = shadowOf(timeline).getNextStartedActivityForResult();
		assertEquals(TimeLinePublishShowActivity.class.getName(), asked.intent.getComponent().getClassName());
		Activity chooser = Host.open(asked.intent);
		Publish.click(chooser, icon);
		// receiveResult matches the pending request by intent, so this must be the same
		// asked.intent that was started.
		shadowOf(timeline).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), Publish.result(chooser));
		return Host.nextStarted();
	}

	@Test
	public void eachChoiceLeadsToItsScreen() {
		Intent text = choose(R.id.publish_show_text_imageview);
		assertEquals(ContentActivity.class.getName(), text.getComponent().getClassName());
		// Each choice sets its own cat extra: 3 for text here, 4 for a place below.
		assertEquals("3", text.getStringExtra("cat"));
		Intent place = choose(R.id.publish_show_location_imageview);
		assertEquals(CheckInActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("4", place.getStringExtra("cat"));
		assertEquals(GSensitiveCamera1.class.getName(), choose(R.id.publish_show_vedio_imageview).getComponent().getClassName());
		// A local video asks for content directly, while a local photo wraps its request in a
		// chooser intent.
		assertEquals(Intent.ACTION_GET_CONTENT, choose(R.id.publish_show_local_vedio_imageview).getAction());
		assertEquals(Intent.ACTION_CHOOSER, choose(R.id.publish_show_local_photo_imageview).getAction());
	}
}
