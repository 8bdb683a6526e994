/*
 * Lists recommended shared content from the "library/list/recom" endpoint inside a
 * BaseListActivity screen. initData starts the asynchronous load, and the overrides supply the
 * URL, the token parameter, the JSON parser and the ShareContentAdapter. Tapping a row opens
 * SquareDetailActivity with that row's fields. The add button opens LinkShareActivity, and the
 * search field opens ContentShareSearchActivity. updateImageIcons walks the visible rows and
 * chooses an image view, size and placeholder from each row's cid.
 */
package com.letv.star.activities.content;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.content.adapter.ShareContentAdapter;
import com.letv.star.activities.search.ContentShareSearchActivity;
import com.letv.star.activities.square.SquareDetailActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.statistics.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContentShareActivity extends BaseListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView addlink;
	private TextView et;

	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.share_title);
		hideTopRight(true);
		// The layout is set before the lookups below, which find views inside it.
		setBaseContentView(R.layout.content_share_list);
		addlink = (ImageView) findViewById(R.id.add_share);
		addlink.setOnClickListener(this);
		et = (TextView) findViewById(R.id.et_search);
		et.setOnClickListener(this);
		// listView is provided by the base class; row taps go to startNextPages.
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_share:
			Intent i = new Intent();
			i.setClass(this, LinkShareActivity.class);
			startActivity(i);

			break;
		case R.id.et_search:
			Intent intent = new Intent();
			intent.setClass(ContentShareActivity.this,
					ContentShareSearchActivity.class);
			startActivity(intent);
			break;

		}
		// Every click, including the two handled above, is also passed to the base class.
		super.onClick(v);
	}

	@Override
	protected void initData() {
		asynLoadingData();
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// Only the current user's token is sent with the request.
		ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
		checkInfo.add(new BasicNameValuePair("oauth_token",
				CurrentUser.token));
		return checkInfo;
	}

	@Override
	public String getUrl() {
		String url = Url.getUrl("http://mobile.app.example/index.php?r=",
				"library/list/recom");
		return url;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new ShareContentAdapter(this);
	}

	protected void startNextPages(int position) {
		String starId = null, starCid = null, isalbum = null, imgUrl = null, url = null;
		// If there is no data, all extras stay null, but the detail screen still opens.
		if (baseListAdapter.getDatas() != null) {
			HashMap<String, String> item = (HashMap<String, String>) baseListAdapter
					.getDatas().get(position);
			starId = item.get("id");
			starCid = item.get("cid");
			isalbum = item.get("isalbum");
			imgUrl = item.get("img");
			url = item.get("url");
		}
		Intent intent = new Intent(ContentShareActivity.this,
				SquareDetailActivity.class);
		intent.putExtra("id", starId);
		intent.putExtra("cid", starCid);
		intent.putExtra("isalbum", isalbum);
		intent.putExtra("img", imgUrl);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startNextPages(position);

	}

	@Override
	protected void updateImageIcons(AbsListView view) {
		// Child i is adapter position first + i; with first = 10, child 2 shows row 12.
		int count = view.getChildCount();
		int first = view.getFirstVisiblePosition();
		ShareContentAdapter.ViewHolder holder = null;
		for (int i = 0; i < count; i++) {
			View localView = view.getChildAt(i);
			if (localView != null && localView.getTag() != null) {
				holder = (ShareContentAdapter.ViewHolder) localView.getTag();
				// Children beyond the data, such as extra footer views, are skipped.
				if (i + first < baseListAdapter.getCount()) {
					HashMap<String, Object> itemMap = (HashMap<String, Object>) baseListAdapter
							.getDatas().get(i + first);
					String cid = (String) itemMap.get("cid");
					String imgUrl = (String) itemMap.get("img");

					if (!TextUtils.isEmpty(imgUrl)) {
						// cid "9", "4" and "0" use the wide view imgListHead_h: 60 by 45 dp for
						// "0" and 78 by 56 dp for the other two, scaled by density.
						if (cid.equals("9") || cid.equals("4")
								|| cid.equals("0")) {
							if (cid.equals("0")) {
								RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
										(int) (60 * SysUtil
												.getDensity(ContentShareActivity.this)),
										(int) (45 * SysUtil
												.getDensity(ContentShareActivity.this)));
								holder.imgListHead_h.setLayoutParams(relp);
							} else {
								RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(
										(int) (78 * SysUtil
												.getDensity(ContentShareActivity.this)),
										(int) (56 * SysUtil
												.getDensity(ContentShareActivity.this)));
								holder.imgListHead_h.setLayoutParams(relp);
							}
							// The URL is set as the view's tag before the view is handed to
							// LoadCacheImageTask.
							holder.imgListHead_h.setTag(imgUrl);
							holder.imgListHead_h.setVisibility(View.VISIBLE);
							holder.imgListHead.setVisibility(View.GONE);
							AsynTaskManager.getInstance().execute(
									new LoadCacheImageTask(),
									holder.imgListHead_h);
						} else {
							holder.imgListHead_h.setVisibility(View.GONE);
							holder.imgListHead.setVisibility(View.VISIBLE);
							holder.imgListHead.setTag(imgUrl);
							AsynTaskManager.getInstance().execute(
									new LoadCacheImageTask(),
									holder.imgListHead);
						}

					} else {
						// With no image, a placeholder is shown and the tag is set to null, so a
						// reused row keeps no earlier URL.
						if (cid.equals("9") || cid.equals("4")
								|| cid.equals("0")) {
							holder.imgListHead.setVisibility(View.GONE);
							holder.imgListHead_h.setVisibility(View.VISIBLE);
							holder.imgListHead_h.setTag(null);
							holder.imgListHead_h
									.setImageResource((R.drawable.default_load));
						} else {
							holder.imgListHead_h.setVisibility(View.GONE);
							holder.imgListHead.setVisibility(View.VISIBLE);
							holder.imgListHead.setTag(null);
							holder.imgListHead
									.setImageResource(R.drawable.default_load_h);
						}

					}
				}

			}

		}
	}

}
