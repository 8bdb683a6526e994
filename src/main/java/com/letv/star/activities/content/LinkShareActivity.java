/*
 * Lets the user type or paste a web link and, on the top-right button, sends it to
 * ContentActivity. The paste button fills the text field from the system clipboard through get().
 * The top-right click reaches goToContentActivity through onclickToRight, which checks the field
 * before starting the next screen. The loading hooks return null, and the list callbacks are
 * empty.
 */
package com.letv.star.activities.content;

import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.DialogUtil;
import com.letv.star.util.ToolUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class LinkShareActivity extends BaseLoadingActivity
		implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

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
	protected void initView() {
		super.initView();
		setBaseContentView(R.layout.link_share);
		setTopTitle(R.string.square_link);
		// Shows the top-right button, which acts as the "next" action through onclickToRight.
		hideTopRight(false);
		setTopRightDrawable(R.drawable.tab_next_selector);
		et = (EditText) findViewById(R.id.add_et);
		paste_bt = (ImageView) findViewById(R.id.paste);
		// The activity itself is the click listener, so paste clicks arrive in onClick below.
		paste_bt.setOnClickListener(this);
	}

	private EditText et = null;
	private ImageView paste_bt;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.paste:
			// Replaces the field's whole content with the clipboard text, or with an empty string
			// when the clipboard has none.
			et.setText(get());
			break;

		default:
			break;
		}
		// Other view ids are passed on to the base class after the paste case is handled.
		super.onClick(view);
	}

	/**
	 * Validates the field in two steps: empty text gets one dialog, and text that fails
	 * ToolUtil.checkHttp gets another. Only text that passes both is sent on as the "link" extra
	 * with "cat" set to "7". The activity then finishes, so going back skips this screen.
	 */
	public void goToContentActivity() {
		if (TextUtils.isEmpty(et.getText().toString())) {

			DialogUtil.getSingleInstance()
					.createDialog(this, "内容不能为空").show();
		} else {
			 if (ToolUtil.checkHttp(et.getText().toString())) {
			Intent intent = new Intent();
			intent.setClass(this, ContentActivity.class);
			intent.putExtra("link", et.getText().toString());
			intent.putExtra("cat", "7");
			startActivity(intent);
			finish();
			 } else {
			 DialogUtil.getSingleInstance()
			 .createDialog(this, "输入网址格式错误！").show();
			 }
		}
	}

	@Override
	protected void onclickToRight() {
		goToContentActivity();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressWarnings("deprecation")
	private String get() {
		// 应用程序借助 ClipboardManager 在整个系统的多个组件之间上传或接受复制的数据
		ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		String str = "";
		// 判断剪贴板是否有数据
		if (!cbm.hasText()) {
			Toast.makeText(getApplicationContext(), "剪贴板中无数据",
					Toast.LENGTH_SHORT).show();
			return str;
		} else {
			// 获取剪贴板的数据
			str = cbm.getText().toString();
			return str;
		}
	}

}
