package com.letv.star.maps;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.letv.star.R;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.testsupport.Host;
import com.sydedex.mapapi.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
	@Test
	public void debug() {
		java.util.Map<String, String> me = Maps.signIn("a");
		Maps.post(me, "3", "这里", "39.9001", "116.4001");
		Maps.locate(39.9, 116.4);
		Activity activity = Maps.fromMenu(MapHomeActivity.class);
		MapView view = (MapView) activity.findViewById(R.id.MapView01);
		Host.idleUntil(() -> Maps.pinCount(view) == 1);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		System.out.println("DBG at=" + at[0] + "," + at[1] + " size=" + view.getWidth() + "x" + view.getHeight() + " shown=" + view.isShown());
		for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
			System.out.println("DBG up " + v.getClass().getSimpleName() + " id=" + v.getId() + " top=" + v.getTop() + " left=" + v.getLeft() + " " + v.getWidth() + "x" + v.getHeight() + " lp=" + v.getLayoutParams().height);
		}
		View tt = activity.findViewById(R.id.tab_top);
		System.out.println("DBG tabtop " + tt + " " + (tt == null ? 0 : tt.getHeight()));
		View flow = activity.findViewById(R.id.viewflow_layout);
		System.out.println("DBG flow scroll=" + flow.getScrollX() + " midle x=" + activity.findViewById(R.id.midle_layout).getLeft() + " tx=" + activity.findViewById(R.id.midle_layout).getTranslationX());
		Point p = Maps.pixel(view, 39.9001, 116.4001);
		System.out.println("DBG pin=" + p);
		view.setOnTouchListener((v, e) -> { System.out.println("DBG touch " + e); return false; });
		Maps.tap(activity, view, p.x, p.y - 5);
		Host.idleUntil(() -> false, 1000);
		System.out.println("DBG popup shown=" + activity.findViewById(R.id.vedio_pop_layout).isShown());
	}
}
