/*
 * Shows a TV series' episodes as a paged grid of numbers, built from the vid list in the "data"
 * extra. A PageBean with 20 rows per page, the current page and the total vid count drives both
 * the PageLayout page buttons and the slice TVAdapter shows. Choosing a page builds a new PageBean
 * and reslices the adapter; tapping a number plays the matching vid with the series' cid and title
 * and highlights that cell. No network load is defined here: url, params and parser all return
 * null.
 */
package com.letv.star.activities.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.custom.view.PageLayout;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.LogUtil;
import com.letv.star.util.PageBean;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AllTVActivity extends BaseLoadingActivity implements
		PageLayout.OnItemClickListener {
	protected int pageSize = 20;// 每页显示行数
	protected int totalSize = 0;// 总行数
	protected int curPage = 1;// 当前页
	private GridView gridview; // 明星电视剧
	private ArrayList<String> vids;
	private TVAdapter tvadapter;
	private PageLayout pagelayout;
	private String cid;
	private String title;

	@Override
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.all_tv_layout);
		initTelevisionView();
		hideTopRight(true);
	}

	private void initTelevisionView() {
		gridview = (GridView) findViewById(R.id.tvSeries);
		pagelayout = (PageLayout) findViewById(R.id.pagelayout);
		ThreeViewFlow threeview = (ThreeViewFlow) findViewById(R.id.viewflow_layout);
		threeview.isOnInterceptTouch = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Intent intent = getIntent();
		PageBean pagebean;
		if (intent != null) {
			cid = intent.getStringExtra("cid");
			title = intent.getStringExtra("title");
			vids = (ArrayList<String>) intent.getSerializableExtra("data");
			// vids must be non-null here; the total row count is the number of vids.
			totalSize = vids.size();
			pagebean = new PageBean(pageSize, curPage, totalSize);
			pagelayout.initPagesNumber(pagebean);
			pagelayout.setOnItemClickListener(this);
			tvadapter = new TVAdapter(this, vids, pagebean);
			gridview.setAdapter(tvadapter);
			setTopSTitle(title);
		}
	}

	public void play(String vid) {
		ToolUtil.playSquareVedio(this, cid, vid, "0", title);
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return null;
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public void onItemClick(View v, int position) {
		PageBean pagebean;
		// The position reported by PageLayout is passed as the PageBean's current-page argument.
		pagebean = new PageBean(pageSize, position, totalSize);
		tvadapter.setCurPage(pagebean);
		tvadapter.notifyDataSetChanged();
	}

	class TVAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context context;

		List<String> curLstUrl;
		List<String> totalLstUrl;
		private viewHolder holder;
		private int txtHeight = 0;
		private int txtWidth = 0;
		private PageBean page;
		/**
		 * -1 means no cell is highlighted; setCurPage resets it so a highlight does not carry over
		 * to the same slot on another page.
		 */
		private int curNum = -1;

		public TVAdapter(Context context, List<String> totalLstUrl, PageBean page) {
			this.page = page;
			this.context = context;
			this.totalLstUrl = totalLstUrl;
			setCurPage(page);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setCurPage(PageBean page) {
			curNum = -1;
			this.page = page;
			curLstUrl = getCurPageUrlList(totalLstUrl);

		}

		/**
		 * Copies rows from getStartNum up to getStartNum + pageSize, or up to getTotalRows on the
		 * last page so a short final page does not read past the list. For 45 vids, a last page
		 * starting at 40 holds rows 40 to 44.
		 */
		private List<String> getCurPageUrlList(List<String> totalLstUrl) {
			List<String> curList = new ArrayList<String>();
			int star = page.getStartNum();
			int end = 0;
			if (page.isHasNextPage()) {
				end = star + page.getPageSize();

			} else {
				end = page.getTotalRows();

			}
			for (int i = star; i < end; i++) {
				curList.add(totalLstUrl.get(i));
			}
			return curList;
		}

		@Override
		public int getCount() {
			return curLstUrl.size();
		}

		@Override
		public Object getItem(int position) {
			return curLstUrl.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null)

			{
				holder = (viewHolder) convertView.getTag();

			} else {
				holder = new viewHolder();

				convertView = mInflater.inflate(R.layout.item_txtgridview, null);
				holder.txtUrl = (TextView) convertView.findViewById(R.id.txtChild);
				convertView.setTag(holder);
			}
			// Labels are 1-based numbers counted across all pages; if getStartNum gives 20,
			// position 0 shows "21".
			String strText = ((page.getStartNum() + position + 1)) + "";

			holder.txtUrl.setText(strText);
			// The view id carries the cell's position within the current page, which the click
			// listener reads back to find the vid in curLstUrl.
			holder.txtUrl.setId(position);
			holder.txtUrl.setBackgroundResource(position == curNum ? R.drawable.tv_item_bg_press
					: R.drawable.tv_item_bg_selector);
			holder.txtUrl.setTextColor(position == curNum ? Color.WHITE
					: Color.BLACK);

			// A new listener is set on every bind, so a recycled cell always acts on its latest
			// position.
			holder.txtUrl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					curNum = v.getId();

					String currVid = curLstUrl.get(curNum);
					LogUtil.log("SquareDetail", "" + currVid);
					play(currVid);
					v.setBackgroundResource(R.drawable.tv_item_bg_press);
					((TextView) v).setTextColor(Color.WHITE);

					// Redrawing the whole grid moves the highlight off the previously pressed
					// cell, whose colors getView recomputes from curNum.
					notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	private class viewHolder {
		TextView txtUrl;
	}

}
