package com.letv.star.activities.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.cameras.UploadListActivity;
import com.letv.star.activities.maps.MapHomeActivity;
import com.letv.star.activities.navigation.DynamicActivity;
import com.letv.star.activities.pmessage.PMContactsListActivity;
import com.letv.star.activities.setting.SettingActivity;
import com.letv.star.activities.setting.SettingFeedbackActivity;
import com.letv.star.activities.setting.SettingVerInfoActivity;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.SearchStartListActivity;
import com.letv.star.activities.square.SquareActivity;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.activities.timeline.LookActivity;
import com.letv.star.util.GlobalVariable;

/**
 * The side menu, the left panel of ThreeViewFlow (R.id.navigation_layout). Each item
 * starts its screen. The items of the first frame carry ids; those of the second frame are
 * navigat_item rows built here, each holding the screen it starts in its tag.
 */
public class NavigationLinearLayout extends LinearLayout implements View.OnClickListener{
	
	private Context context;
	
	private TextView dynamicCountTextView;//新动态个数
	private TextView pmsgCountTextView;//未读私信个数
	private TextView draftCountTextView;//草稿个数
	
	public NavigationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.navigatmian, null);
		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.linearMain);
		
		View firstFrame = inflater.inflate(R.layout.navigation_first_frame_layout, null);
		firstFrame.findViewById(R.id.navigate_social_circle_layout).setOnClickListener(this);
		firstFrame.findViewById(R.id.navigate_me_layout).setOnClickListener(this);
		firstFrame.findViewById(R.id.navigate_dynamic_layout).setOnClickListener(this);
		firstFrame.findViewById(R.id.navigate_pmsg_layout).setOnClickListener(this);
		firstFrame.findViewById(R.id.navigate_draft_layout).setOnClickListener(this);
		firstFrame.findViewById(R.id.navigate_just_look_layout).setOnClickListener(this);
		dynamicCountTextView = (TextView) firstFrame.findViewById(R.id.new_dynamic_count_textview);
		pmsgCountTextView = (TextView) firstFrame.findViewById(R.id.new_pmsg_count_textview);
		draftCountTextView = (TextView) firstFrame.findViewById(R.id.new_msg_draft_count_textview);
		mainLayout.addView(firstFrame);
		
		LinearLayout secondFrame = (LinearLayout) inflater.inflate(R.layout.navigation_second_frame, null);
		addItem(inflater, secondFrame, R.string.navigat_square, SquareActivity.class);
		addItem(inflater, secondFrame, R.string.navigat_nearby, MapHomeActivity.class);
		addItem(inflater, secondFrame, R.string.navigat_search, SearchStartListActivity.class);
		addItem(inflater, secondFrame, R.string.navigat_set, SettingActivity.class);
		addItem(inflater, secondFrame, R.string.navigat_feedback, SettingFeedbackActivity.class);
		addItem(inflater, secondFrame, R.string.navigat_about, SettingVerInfoActivity.class);
		mainLayout.addView(secondFrame);
		
		this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setMsgCount();
	}
	
	private void addItem(LayoutInflater inflater, LinearLayout frame, int stringId, Class<?> cls) {
		View item = inflater.inflate(R.layout.navigat_item, null);
		((TextView) item.findViewById(R.id.append_textview)).setText(stringId);
		item.setTag(cls);
		item.setOnClickListener(this);
		frame.addView(item);
	}
	
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.navigate_social_circle_layout:
			// FeedsActivity, SquareActivity and MapHomeActivity are single instances
			LetvApplication.getContext().startSingleActivity(context, FeedsActivity.class.toString());
			break;
		case R.id.navigate_me_layout:
			// PersonInfoActivity shows the user's own page for this action
			intent = new Intent(context, PersonInfoActivity.class);
			intent.setAction("com.letv.activities.content.my");
			break;
		case R.id.navigate_dynamic_layout:
			intent = new Intent(context, DynamicActivity.class);
			break;
		case R.id.navigate_pmsg_layout:
			intent = new Intent(context, PMContactsListActivity.class);
			break;
		case R.id.navigate_draft_layout:
			intent = new Intent(context, UploadListActivity.class);
			break;
		case R.id.navigate_just_look_layout:
			intent = new Intent(context, LookActivity.class);
			break;
		default:
			Class<?> cls = (Class<?>) view.getTag();
			if (cls == SquareActivity.class || cls == MapHomeActivity.class) {
				LetvApplication.getContext().startSingleActivity(context, cls.toString());
			} else {
				intent = new Intent(context, cls);
			}
			break;
		}
		if (intent != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 更新未读个数: new feeds, unread private messages and drafts (GlobalVariable).
	 */
	public void setMsgCount() {
		GlobalVariable global = GlobalVariable.getInstance();
		showCount(dynamicCountTextView, global.dyUnreadCount);
		showCount(pmsgCountTextView, global.pmUnreadCount);
		showCount(draftCountTextView, global.draftCount);
	}
	
	/**
	 * 未读个数提示: 0 hides it, above 9 shows "9+" (also the title-bar counts of the base activities)
	 */
	public static void showCount(TextView countTextView, int count) {
		if (count > 0) {
			String text = "" + count;
			if (count > 9) {//提示显示不能大于1位数
				text = "9+";
			}
			countTextView.setText(text);
			countTextView.setVisibility(View.VISIBLE);
		} else {
			countTextView.setVisibility(View.INVISIBLE);
		}
	}
}
