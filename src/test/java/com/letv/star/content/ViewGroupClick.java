package com.letv.star.content;

import android.view.ViewGroup;

import com.letv.star.R;
import com.letv.star.activities.timeline.FeedsActivity;

/** Taps an item of the timeline's pull-down panel (0 check-in, 1 text, 2 share). */
final class ViewGroupClick {

	private ViewGroupClick() {
	}

	static void panelItem(FeedsActivity timeline, int index) {
		((ViewGroup) timeline.findViewById(R.id.panelAdd)).getChildAt(index).performClick();
	}
}
