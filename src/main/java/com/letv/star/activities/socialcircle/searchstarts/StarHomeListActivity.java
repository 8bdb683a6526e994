/*
 * Shows a list of users fetched from the star/list address, sorted by the pinyin of each nickname,
 * with a side letter bar that jumps the list to the first row of a chosen initial. Each load is
 * prepared in loadingDataSucess (rows get "selected" and "pinyin", then are sorted), then
 * loadingSucess fills the adapter and rebuilds alphaIndexer from the adapter's rows, which
 * onTouchingLetterChanged reads. A floating letter overlay is added to the window in initView,
 * shown on each indexed letter touch, hidden 1500 ms later by OverlayThread, and removed in
 * onDestroy. Tapping a row opens PersonInfoActivity for that row's "ouid", and the top-right
 * refresh button reloads the list.
 */
package com.letv.star.activities.socialcircle.searchstarts;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.adapter.SelectUserAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.custom.view.MyLetterListView;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.PinYin;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StarHomeListActivity extends BaseListActivity implements
		AdapterView.OnItemClickListener, MyLetterListView.OnTouchingLetterChangedListener {
	String cid = "";
	String title = "";
	Intent intent;
	MyLetterListView letterListView; // 右侧的索引字母listview
	private HashMap<String, Integer> alphaIndexer; // 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay; // 对话框首字母TextView
	OverlayThread overlayThread; // 隐藏首字母对话框

	protected void initData() {
		isCache = true;
		isCachedDataInfo = true;
		getDataInfoCache();
		// cid may be null when the extra is missing; getDataParams checks it with
		// TextUtils.isEmpty, so a null or empty cid just leaves the "cid" parameter out.
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("name");

		if (title != null) {
			setTopSTitle(title);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.contact_list);
		listView.setOnItemClickListener(this);
		hideTopRight(false);
		// 各索引的位置
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		// The overlay view is added to the WindowManager here and must be removed in onDestroy;
		// removing a view that was never added throws IllegalArgumentException.
		initOverlay();

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(this);

		setTopRightDrawable(R.drawable.btn_refresh);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		ArrayList<NameValuePair> params;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		if (!TextUtils.isEmpty(cid)) {
			params.add(new BasicNameValuePair("cid", cid));
		}
		return params;
	}

	@Override
	public BaseListAdapter getListAdapter() {

		return new SelectUserAdapter(this);
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.api.example/index.php?r=", "star/list");
		return url;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each row is a map whose "ouid" value is cast to String; a row of another type fails with
		// ClassCastException.
		String friendId = (String) ((HashMap) baseListAdapter.getItem(position))
				.get("ouid");
		Intent intent = new Intent(this, PersonInfoActivity.class);
		intent.putExtra("ouid", friendId);

		startActivity(intent);
	}

	@Override
	protected void onclickToRight() {
		super.onclickToRight();
		isFirstLoadingData = true;
		asynLoadingData();
	}

	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
	}

	@Override
	public void loadingDataSucess(HashMap<String, Object> result) {
		// Runs off the main thread: the rows are only prepared here, and loadingSucess puts them in
		// the list.
		isCachedDataInfo = false;
		if (datas != null && datas.size() > 0) {
			for (HashMap<String, Object> item : datas) {
				item.put("selected", "0");

				// The pinyin of the nickname is both the sort key and, through ToolUtil.getAlpha,
				// the source of the row's index letter.
				item.put("pinyin",
						PinYin.getPinYin((String) item.get("nick")));
			}
			// Sorting here groups equal initials together, so getAlphaIndexMap finds one run, and
			// so one entry, per letter.
			Collections.sort(datas, new ContentComparator());
		} else {
			datas = null;
		}
	}

	@Override
	public void loadingSucess() {
		// Each result that has rows replaces the list contents; an empty result is dropped and the
		// list keeps its contents.
		if (datas != null) {
			baseListAdapter.clear();
		}
		super.loadingSucess();
		getAlphaIndexMap(baseListAdapter.getDatas());
		datas = null;
	}

	/**
	 * Records the position of the first row of each run of equal initial letters. For example,
	 * initials A, A, B, C, C give {A:0, B:2, C:3}. If the data is not sorted, a letter that comes
	 * back later overwrites its earlier entry. Old entries are cleared first, so an empty list leaves
	 * none.
	 */
	public void getAlphaIndexMap(ArrayList<HashMap<String, Object>> datasList) {
		alphaIndexer.clear();
		for (int i = 0; i < datasList.size(); i++) { // 将第一次出现的英文字对应出现的位置放入MAP
			// 获取这次的首拼
			// 字母
			String currentStr = ToolUtil.getAlpha((String) datasList.get(i).get("pinyin"));
			// 上次的首拼字母
			String previewStr = "";
			HashMap<String, Object> map = null;
			if ((i - 1) >= 0) {
				map = datasList.get(i - 1);
			}
			if (map != null) {
				previewStr = ToolUtil.getAlpha((String) map.get("pinyin"));
			}

			if (!previewStr.equals(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}

	}

	@Override
	public void onTouchingLetterChanged(String s) {

		// "#" always jumps to the top and shows no overlay; any other letter that has no row in
		// alphaIndexer is ignored.
		if (s.equals("#")) {
			listView.setSelection(0);
			return;
		} else {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);
				// Dropping the pending hide before posting a new one keeps the overlay visible for
				// a full 1500 ms after the last letter touched, not the first.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * Orders rows by String.compareTo on "pinyin", which compares char codes, so a row without
	 * pinyin (treated as "") sorts first; the result is reduced to -1, 0 or 1.
	 */
	class ContentComparator implements Comparator<HashMap<String, Object>> {
		public int compare(HashMap<String, Object> o1,
				HashMap<String, Object> o2) {
			String s1 = null, s2 = null;
			if (o1.get("pinyin") == null)
				s1 = "";
			else
				s1 = (String) (o1.get("pinyin"));

			if (o2.get("pinyin") == null)
				s2 = "";
			else
				s2 = (String) (o2.get("pinyin"));

			int q = s1.compareTo(s2);
			if (q < 0)
				return -1;
			else if (q == 0)
				return 0;
			else
				return 1;
		}
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key events pass through the
		// overlay to the list and letter bar underneath, and TRANSLUCENT lets its background show
		// through.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Posted to handler, so run executes on that handler's thread rather than a new one; it hides
	 * with GONE, while initOverlay starts the view as INVISIBLE.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The overlay is removed before super.onDestroy so the window does not keep holding the
		// view after the activity ends.
		windowManager.removeView(overlay);
		super.onDestroy();
	}

}
