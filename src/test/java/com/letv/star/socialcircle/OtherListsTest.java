/*
 * Opens the blacklist and search result screens after sign-in and idles. It then checks that only
 * friends/count requests reached the server, that the blacklist lists nothing, and that neither
 * screen finished itself.
 */
package com.letv.star.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.letv.star.activities.socialcircle.BlacklistActivity;
import com.letv.star.activities.socialcircle.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blacklist and the search result screens open; their code asks for nothing. */
@RunWith(RobolectricTestRunner.class)
public class OtherListsTest {

	@Test
	public void blacklistAndSearchResultOpenEmpty() {
		Social.signIn("nick", "小明", "pwd", "secret");
		BlacklistActivity blacklist = Social.open(BlacklistActivity.class);
		SearchResultActivity result = Social.open(SearchResultActivity.class);
		com.letv.star.testsupport.Host.idleUntil(() -> false, 500);
		// The negated test inside noneMatch means every recorded request has r equal to
		// friends/count; an empty record passes too.
		assertTrue(((java.util.List<?>) com.letv.star.testsupport.Server.call("requests")).stream()
				.noneMatch(r -> !"friends/count".equals(((java.util.Map<?, ?>) r).get("r"))));
		// A null adapter counts as zero rows, so the check passes whether or not the screen set
		// one.
		assertEquals(0, blacklist.getMyListView().getAdapter() == null ? 0 : blacklist.baseListAdapter.getCount());
		assertTrue(!result.isFinishing() && !blacklist.isFinishing());
	}
}
