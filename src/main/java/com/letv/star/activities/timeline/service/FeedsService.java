/*
 * Binds timeline feed entries, each a HashMap keyed by fields such as "cat", "desc", "with",
 * "album", "faces" and "comments", into a reused FeedItemHolder row and routes taps from that row.
 * displayFeed hides every variant layout, shows the one chosen by the numeric "cat", fills its
 * description and click listener, and then builds the comment area. updateImageView loads avatars
 * and pictures separately, gated by the adapter's busy and init state. Delete and report requests
 * carry this object's Handler, so their replies reach handleMessage. getFilterFeedsByUpFresh and
 * search merge refreshed feeds into a list kept in descending pkid order.
 */
package com.letv.star.activities.timeline.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.begin.BeginLoginHomeActivity;
import com.letv.star.activities.chathome.ChatHomeActivity;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.activities.timeline.CommentsActivity;
import com.letv.star.activities.timeline.FaceCommWindow;
import com.letv.star.activities.timeline.ImageViewZoomActivity;
import com.letv.star.activities.timeline.adapter.FeedItemAdapter;
import com.letv.star.activities.timeline.adapter.FeedItemHolder;
import com.letv.star.activities.timeline.adapter.WithItemAdapter;
import com.letv.star.activities.timeline.map.ViewPositionActivity;
import com.letv.star.custom.view.BaseFeedLayout;
import com.letv.star.custom.view.ImageTextView;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.domain.CommentBean;
import com.letv.star.session.CurrentUser;
import com.letv.star.statistics.SatistacsUtil;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.DateUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToastUtil;
import com.letv.star.util.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class  FeedsService implements Handler.Callback{

	/**
	 * Shared by every divider. addFaceSeparator writes a 5dp top margin into it, and that margin
	 * then also applies to dividers later added by addSeparator.
	 */
	private LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * One params object is passed for every text comment row added in dealTextComm.
	 */
	private LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * dealFaceComm rewrites its margins on each iteration, and every face child is added with this
	 * same object.
	 */
	private LinearLayout.LayoutParams facechildParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	
	private Context ctx;

	/**
	 * Converts dp values to pixels for margins; with density 2.0, 5 * density gives 10 px.
	 */
	private float density;

	private LayoutInflater mInflater;
	/**
	 * Placeholder shown in the position field when the feed has coordinates but an empty "loc".
	 */
	private String noposition = "未获取位置信息";
    /**
     * When true, taps on avatars, feed items and the comment area show the login prompt
     * (showDialog) instead of acting.
     */
    private boolean islook = false;
    /**
     * When true, displayFeed does not register the avatar's personal-page listener.
     */
    private boolean isPerson = false;
	
	/**
	 * Handler(Callback) binds to the constructing thread's looper, so tasker messages are
	 * processed by handleMessage on that thread.
	 */
	public FeedsService(Context ctx) {
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		density = metrics.density;
		handler = new Handler(this);
	}
	
	/**
	 * Same setup as the single-argument constructor, plus the islook mode chosen by the caller.
	 */
	public FeedsService(Context ctx,boolean islook){
		this.ctx = ctx;
		mInflater = LayoutInflater.from(ctx);
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		density = metrics.density;
		handler = new Handler(this);
		this.islook = islook;
	}
	
	public void setPersonPage(boolean flag){
		this.isPerson = flag;
	}
	
	/**
	 * Reset to true at the start of each displayFeed; only an unsupported cat sets it false, which
	 * skips building the comment area.
	 */
	private boolean isHave = true;
	private Handler handler;
	/**
	 * Rows are recycled, so every variant layout is hidden first and only the one matching cat is
	 * shown again. cat is parsed with Integer.parseInt, so a missing or non-numeric value throws.
	 * For example, cat "2" shows feedlayout2 through displayContentForPic; cat "6" passes a null
	 * ImageTextView because the forward layout is picked later from album data.
	 */
	public void displayFeed(final HashMap<String,Object> map,final FeedItemHolder holder,final int position){
		holder.feedlayout1.setVisibility(View.GONE);
		holder.feedlayout2.setVisibility(View.GONE);
		holder.feedlayout.setVisibility(View.GONE);
		holder.feedlayout3.setVisibility(View.GONE);
		holder.feedlayout5.setVisibility(View.GONE);
		holder.feedlayout4.setVisibility(View.GONE);	
		holder.feedlayout6.setVisibility(View.GONE);
		// The background is reset here because a recycled row may carry another feed's state.
		holder.comment_layout.setBackgroundResource(R.drawable.comm_bg);
		isHave = true;
		String name = (String) map.get("ounick");
		String ctime = DateUtil.getTimeStr((String)map.get("time"));
		String ouid = (String) map.get("ouid");
		// islook takes priority; the avatar listener is skipped for the person page only when
		// islook is false.
		if(islook){
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog();	
				}
			});
		}else if (!isPerson) {
			//自己的个人页关闭
			CommentUtil.registerMyPersionalPageListener(ctx,holder.img, ouid);
		}
		
		holder.ctime.setText(ctime);
		holder.name.setText(name);
		final String cat = (String) map.get("cat");
		switch (Integer.parseInt(cat)) {
			case 1:
				//设置表情界面
				CommentUtil.changeWindowFaceState(holder,holder.feedlayout3.getImageTextView(),map, ctx);
				displayContentForVideo(map, holder,position);
				break;
			case 2:
				//设置表情界面
				CommentUtil.changeWindowFaceState(holder,holder.feedlayout2.getImageTextView(),map, ctx);
				displayContentForPic(map,holder,position);
				break;
			case 3:
				CommentUtil.changeWindowFaceState(holder,holder.feedlayout.getImageTextView(),map, ctx);
				displayContentForText(map,holder,position);
				break;
			case 4:
				//设置表情界面
				CommentUtil.changeWindowFaceState(holder,holder.feedlayout.getImageTextView(),map, ctx);
				displayContentForPosition(map,holder,position);
				break;
			case 5:
				CommentUtil.changeWindowFaceState(holder,holder.feedlayout.getImageTextView(),map, ctx);
				displayContentForAttention(map,holder,position);
				break;
			case 6:
				CommentUtil.changeWindowFaceState(holder,null,map, ctx);
				displayContentForForward(map,holder,position);
				break;
			case 7:
				//设置表情界面
				CommentUtil.changeWindowFaceState(holder,holder.feedlayout6.getImageTextView(),map, ctx);
				displayContentForLink(map,holder,position);
				break;
			// Any other value, such as "9", shows the plain text layout with an upgrade notice and
			// hides the comment area.
			default:
				isHave = false;
				holder.feedlayout1.setVisibility(View.GONE);
				holder.feedlayout2.setVisibility(View.GONE);
				holder.feedlayout3.setVisibility(View.GONE);
				holder.feedlayout5.setVisibility(View.GONE);
				holder.feedlayout4.setVisibility(View.GONE);
				holder.feedlayout6.setVisibility(View.GONE);
				holder.feedlayout.setVisibility(View.VISIBLE);
				holder.feedlayout.setDesc("此版本内容暂不支持，建议升级！");
				holder.comment_layout.setVisibility(View.GONE);
				
		}
		// Comments are drawn only for recognised categories.
		if(isHave){
			displayCommLayout(map, holder);
		}	
	}
	
	/**
	 * Video feeds use feedlayout3; its thumbnail is set later by updateImageView case 1.
	 */
	public void displayContentForVideo(final HashMap<String,Object> map,FeedItemHolder holder,
			int position){
		holder.feedlayout3.setVisibility(View.VISIBLE);
		//显示描述布局
		displayDescLayout(map,holder.feedlayout3);
		addOnItemClickListener(map, holder,holder.feedlayout3,position);
	}

	/**
	 * Picture feeds use feedlayout2; the picture itself comes from updateImageView case 2.
	 */
	public void displayContentForPic(final HashMap<String,Object> map,FeedItemHolder holder,
			int position){
		//显示图片布局
		holder.feedlayout2.setVisibility(View.VISIBLE);
		displayDescLayout(map,holder.feedlayout2);
		addOnItemClickListener(map,holder,holder.feedlayout2,position);
	}
	
	/**
	 * Text, attention (cat 5) and position (cat 4) feeds share feedlayout. They differ only inside
	 * displayDescLayout, where cat 5 gets HTML-highlighted names.
	 */
	public void displayContentForText(final HashMap<String,Object> map,FeedItemHolder holder,
			int position){
		holder.feedlayout.setVisibility(View.VISIBLE);
		displayDescLayout(map,holder.feedlayout);
		addOnItemClickListener(map,holder,holder.feedlayout,position);
	}
	
	public void displayContentForAttention(final HashMap<String, Object> map,
			FeedItemHolder holder,int position) {
		holder.feedlayout.setVisibility(View.VISIBLE);
		displayDescLayout(map,holder.feedlayout);
		addOnItemClickListener(map,holder,holder.feedlayout,position);
	}
	/**
	 * Wraps each comma-separated name from with in bold black HTML wherever it occurs in desc. For
	 * example, desc "A follows B" with with "B" becomes "A follows <b><font
	 * color='black'>B</font></b>". An empty desc returns "". When desc is not empty, with must be
	 * non-null because split is called on it.
	 */
	public String getAttentionContent(String desc,String with){
		LogUtil.log("Attention");
		StringBuffer replace = new StringBuffer();
		if(!TextUtils.isEmpty(desc)){
			String[] withList = with.split(",");
			for(int i=0;i<withList.length;i++){
				String name = withList[i];
				LogUtil.log("Attention", name+"&name");
				if(!TextUtils.isEmpty(name)){
					// The buffer is cleared and reused for each name.
					replace.setLength(0);
					replace.append("<b><font color='black'>"+name+"</font></b>");
					// replace matches name literally and replaces every occurrence in desc.
					desc = desc.replace(name, replace.toString());
					LogUtil.log("Attention", desc+"&desc");
				}
			}			
			return desc;
		}else{
			return desc="";
		}
		
	}



	public void displayContentForPosition(final HashMap<String,Object> map,FeedItemHolder holder,
			int position){
		holder.feedlayout.setVisibility(View.VISIBLE);
		displayDescLayout(map,holder.feedlayout);
		addOnItemClickListener(map,holder,holder.feedlayout,position);
	}

	
	
	
	/**
	 * Fills the forwarded-album layouts. It returns without showing anything when "album" or its
	 * "cid" is missing, which leaves the row blank because displayFeed already hid every layout.
	 * When cid is present, isalbum must be non-null because equals is called on it. isalbum "1"
	 * selects feedlayout1, another non-"0" cid selects feedlayout5, and cid "0" selects
	 * feedlayout4.
	 */
	public void displayContentForForward(final HashMap<String,Object> map,FeedItemHolder holder,
			int position){
		HashMap<String,String> albumMap = (HashMap<String, String>) map.get("album");
		if(albumMap==null){
			return;
		}	
		final String altype = albumMap.get("cid");
		String isalbum = albumMap.get("isalbum");
		String title = albumMap.get("name");
		if(TextUtils.isEmpty(altype)){
			return;
		}else{
			// Keeps only the text before the first dash, so "2012-05" becomes "2012".
			String years = albumMap.get("year");
			if(years!=null && years.contains("-")){
				years = years.substring(0,years.indexOf("-"));
			}
			String actor = albumMap.get("stars");
			String director = albumMap.get("director");
			String duration = albumMap.get("duration");
			if (isalbum.equals("1")) {
				holder.feedlayout1.setVisibility(View.VISIBLE);
				holder.feedlayout1.setName(title);
				if (TextUtils.isEmpty(years)) {
					holder.feedlayout1.setTime("");
				} else {
					holder.feedlayout1.setTime("年份："
							+ years);
				}

				// The cid picks which labels prefix the director and stars lines. Some categories
				// blank one or both lines, and any unlisted cid falls to the final branch, which
				// labels both fields.
				if (altype.equals("11")) {
					holder.feedlayout1.setDirector("");
					if (TextUtils.isEmpty(actor)) {
						holder.feedlayout1.setActor("");
					} else {
						holder.feedlayout1.setActor("主持人："
								+ actor);
					}
				} else if (altype
						.equals("12")) {
					holder.feedlayout1.setDirector("");
					holder.feedlayout1.setActor("");
				} else if (altype
						.equals("19")) {
					if (TextUtils.isEmpty(director)) {
						holder.feedlayout1.setDirector("");
					} else {
						holder.feedlayout1.setDirector("类型："
								+ director);
					}
					holder.feedlayout1.setActor("");
				} else if (altype
						.equals("17")) {
					if (TextUtils.isEmpty(director)) {
						holder.feedlayout1.setDirector("");
					} else {
						holder.feedlayout1.setDirector("讲师："
								+ director);
					}
					if (TextUtils.isEmpty(actor)) {
						holder.feedlayout1.setActor("");
					} else {
						holder.feedlayout1.setActor("讲师："
								+ actor);
					}
				} else if (altype
						.equals("20")) {
					if (TextUtils.isEmpty(director)) {
						holder.feedlayout1.setDirector("");
					} else {
						holder.feedlayout1.setDirector("地区："
								+ director);
					}
					holder.feedlayout1.setActor("");
				} else if (altype
						.equals("16")) {
					if (TextUtils.isEmpty(director)) {
						holder.feedlayout1.setDirector("");
					} else {
						holder.feedlayout1.setDirector("地区："
								+ director);
					}
					if (TextUtils.isEmpty(actor)) {
						holder.feedlayout1.setActor("");
					} else {
						holder.feedlayout1.setActor("类型："
								+ actor);
					}
				} else {
					if (TextUtils.isEmpty(director)) {
						holder.feedlayout1.setDirector("");
					} else {
						holder.feedlayout1.setDirector("导演："
								+ director);
					}
					if (TextUtils.isEmpty(actor)) {
						holder.feedlayout1.setActor("");
					} else {
						holder.feedlayout1.setActor("主演："
								+ actor);
					}
				}
				// Duration is converted by ToolUtil.tansferMinitute before its label is added.
				if (TextUtils.isEmpty(duration)) {
					holder.feedlayout1.setLength("");
				} else {
					holder.feedlayout1
					.setLength("时长："
							+ ToolUtil
							.tansferMinitute(duration));
				}
				addOnItemClickListener(map,holder,holder.feedlayout1,position);
				displayDescLayout(map,holder.feedlayout1);
			} else if(!altype.equals("0")){
				holder.feedlayout5.setVisibility(View.VISIBLE);
				displayDescLayout(map,holder.feedlayout5);
				holder.feedlayout5.setTitle(title);
				
				if(TextUtils.isEmpty(duration)){
					holder.feedlayout5.setTime("");
				}else{
					holder.feedlayout5.setTime("时长："+ToolUtil.tansferMinitute(duration));
				}
				addOnItemClickListener(map,holder,holder.feedlayout5,position);
			}else if(altype.equals("0")){
				holder.feedlayout4.setVisibility(View.VISIBLE);
				holder.feedlayout4.setDesc(title);
				if(TextUtils.isEmpty(years)){
					holder.feedlayout4.setName("");
				}else{
					holder.feedlayout4.setName("开始时间:"+years);
				}
				displayDescLayout(map,holder.feedlayout4);
				addOnItemClickListener(map,holder,holder.feedlayout4,position);
			}
		}
	}
	
	/**
	 * The description area is hidden only when desc, the with string and the coordinates are all
	 * absent. Otherwise cat "5" renders the desc through Html.fromHtml with names highlighted, and
	 * other cats set it as plain text. cat must be non-null because equals is called on it.
	 */
	public void displayDescLayout(HashMap<String,Object> map,BaseFeedLayout feedlayout){
		final String cat = (String) map.get("cat");
		String addr = (String) map.get("loc");
		String desc = (String) map.get("desc");
		ArrayList<HashMap<String,String>> withlist = (ArrayList<HashMap<String, String>>) map.get("with");
		String with = CommentUtil.getWithStr(withlist);
		if(TextUtils.isEmpty(desc) && TextUtils.isEmpty(with) && !checkPosition(map)){
			feedlayout.hideDescLayout(true);
		}else{
			feedlayout.hideDescLayout(false);
			if(cat.equals(String.valueOf(5))){
				feedlayout.setDesc(Html.fromHtml(getAttentionContent(desc, with)));
			}else{
				feedlayout.setDesc(desc);
			}		
			if(TextUtils.isEmpty(with)){
				with = "";
			}
			feedlayout.setWith(with);
			// The position text depends on coordinates, not on "loc". With lon and lat set but an
			// empty loc, the noposition placeholder is shown. Without coordinates the field is
			// blanked.
			if(checkPosition(map)){
				if(TextUtils.isEmpty(addr)){
					addr = noposition;
				}
				feedlayout.setPosition(addr);
			}else{
				feedlayout.setPosition("");
			}
		}
	}
	
	/**
	 * Reads the album and image fields once into final locals, using "" when the sub-map is
	 * missing, so the listener can use them later. Click codes: 0 face popup, 1 with list, 2 and 6
	 * comment screen, 3 map, 5 playback, 7 big image, 8 chat room; any other code does nothing.
	 */
	public void addOnItemClickListener(final HashMap<String, Object> map,
			final FeedItemHolder holder, BaseFeedLayout feedlayout,final int position) {
		final String cat = (String) map.get("cat");
		final String url = (String) map.get("url");
		final String mmsid = (String) map.get("mmsid");
		final String albumid,altype,isalbum,title,sid;
		HashMap<String, String> albumMap = (HashMap<String, String>) map
				.get("album");
		if (albumMap != null) {
			albumid = albumMap.get("id");
		} else {
			albumid = "";
		}

		if (albumMap != null) {
			altype = albumMap.get("cid");
		} else {
			altype = "";
		}

		if (albumMap != null) {
			isalbum = albumMap.get("isalbum");
		} else {
			isalbum = "";
		}

		if (albumMap != null) {
			title = albumMap.get("name");
		} else {
			title  = "";
		}
		if(albumMap != null){
			sid = albumMap.get("sid");
		}else{
			sid = "";
		}
		// "bimg" must be present because toString is called on it.
		final String bimg = map.get("bimg").toString();
		final String v_picUrl, imgSize;
		HashMap<String, String> imgMap = (HashMap<String, String>) map
				.get("img");
		if (imgMap != null) {
			v_picUrl = imgMap.get("url");
		} else {
			v_picUrl = "";
		}

		if (imgMap != null) {
			imgSize = imgMap.get("size");
		} else {
			imgSize = "";
		}
		feedlayout.setOnItemClickListener(new BaseFeedLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int p) {
				if(islook){
					showDialog();
				}else{
					switch (p) {
					case 0:
						//评论布局
						showFaceWidow(view, map,holder,position);
						break;
					case 1:
						//with 点击事件
						showWithListDialog(map);
						break;
					case 2:
						doCommentActivity(map);
						break;
					case 3:
						//地图点击事件
						goToViewPosition(map);
						break;
					// Timeline videos (cat "1") play by mmsid and url. For other feeds, cid "0"
					// plays live TV, preferring sid over the album id, and other cids go to the
					// album player.
					case 5:
						//点击布局直接播放
						if(cat.equals("1")){
							ToolUtil.playTimeLineVedio(ctx, mmsid, url, "",imgSize);
						}else{
							if(altype.equals("0")){
								if (!TextUtils.isEmpty(sid)) {
									ToolUtil.playTV(ctx, sid, title);
								}else{
									ToolUtil.playTV(ctx, albumid, title);
								}
								
							}else{
								ToolUtil.playSquareVedio(ctx, altype, albumid, isalbum, title);
							}
						}
						break;
					case 6:
						doCommentActivity(map);
						break;
					case 7:
						//转发大图点击事件
						goToViewBigimage(bimg,v_picUrl);
						break;
					// The chat room id comes from initChatHomeId, which needs the feed's "album"
					// map.
					case 8:
						Intent intent = new Intent(ctx, ChatHomeActivity.class);
			        	if(map != null){
			        		intent.putExtra("cid", initChatHomeId(map));
			        		intent.putExtra("title", title);
			        		((Activity) ctx).startActivity(intent);
			        	}
						break;
					}
				}
				
			}
		});
	}
	
	/**
	 * The cid values "1", "2", "0", "9" and "4" each map to a fixed share caption. Any other cid
	 * gives "", and a null cid throws.
	 */
	private String getShareType(String cid){
		String type="";
		if(cid.equals("1")){
			type= "分享来自乐视的电影";
		}else if(cid.equals("2")){
			type= "分享来自乐视的电视剧";
		}else if(cid.equals("0")){
			type= "分享来自乐视的直播";
		}else if(cid.equals("9")){
			type= "分享来自乐视的音乐";
		}else if(cid.equals("4")){
			type= "分享来自乐视的资讯";
		}
		return type;
	}
	/**
	 * The link's title replaces the description that displayDescLayout just set, and the link url
	 * is shown as the name. A missing "link" map leaves the description in place.
	 */
	public void displayContentForLink(final HashMap<String,Object> map,FeedItemHolder holder,
			int position){
		holder.feedlayout6.setVisibility(View.VISIBLE);
		displayDescLayout(map,holder.feedlayout6);	
		addOnItemClickListener(map,holder,holder.feedlayout6,position);
		HashMap<String,Object> linkMap = (HashMap<String, Object>) map.get("link");
		if(linkMap!=null){
		String s =(String) linkMap.get("type");
		String title =(String) linkMap.get("title");
		String url = (String)linkMap.get("url");
		holder.feedlayout6.setName(url);
		holder.feedlayout6.setDesc(title);
		}
	}

	/**
	 * True only when both lon and lat are non-empty strings.
	 */
	private boolean checkPosition(HashMap<String,Object> map){
		boolean isHase = false;
		String lon = (String) map.get("lon");
		String lat = (String) map.get("lat");
		if(!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)){
			isHase = true;
		}
		return isHase;
		
	}
	
	
	/**
	 * Opens the face-and-actions popup anchored on the tapped view, which is cast to both
	 * LinearLayout and ImageTextView. A feed without "ouid" is treated as the current user's, and
	 * the delete button is shown only for the user's own feed.
	 */
	public void showFaceWidow(final View imagetext,final HashMap<String,Object> map,
			FeedItemHolder holder,final int p){
		final FaceCommWindow window = new FaceCommWindow(ctx);
		// The popup is kept as the view's tag so other code holding the view can reach it.
		imagetext.setTag(window);
		String uid = (String) map.get("ouid");
		if( uid==null){
			uid = CurrentUser.uid;
		}
		window.showPop((LinearLayout) imagetext,false);
		if(uid.equals(CurrentUser.uid)){
			window.setHideDeleteBt(false);
		}else{
			window.setHideDeleteBt(true);
		}
		final FeedItemHolder holds = holder;
		//表情点击事件
		window.setOnGridViewClickListener(new FaceCommWindow.OnGridViewClickListener() {
			
			@Override
			public void onItemClick(ViewGroup parent, View view, int position) {
				window.dismiss();
				// The grid index of the chosen face is sent as the comment content. The count
				// display is then refreshed on the same view.
				addFaceComment(map,holds,String.valueOf(position));
				CommentUtil.changeWindowFaceState(holds, (ImageTextView) imagetext, map, ctx);
			}
		});
		window.setOnContentViewClickListener(new FaceCommWindow.OnContentViewClickListener() {
			
			@Override
			public void onClick(View view, int position) {
				switch (position) {
				case 0:
					window.dismiss();
					doCommentActivity(map);
					break;
				case 1:
					window.dismiss();
					// The row index is stored under the key "postion" (spelled so), which
					// handleMessage reads to restore the scroll position after deletion.
					map.put("postion", String.valueOf(p));
					doDeleteFeed(map);
					break;
				case 2:
					window.dismiss();
					showReportTypeDialog(map);
					break;
				}
			}
		});
	}
	
	/**
	 * Posts the token, the feed ids, the category as "type" and the current uid. run() is called
	 * directly, and any reply goes to handleMessage through handler.
	 */
	private void doDeleteFeed(HashMap<String,Object> map){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("pkid", (String)map.get("pkid")));
		params.add(new BasicNameValuePair("cpkid", (String)map.get("cpkid")));
		params.add(new BasicNameValuePair("type", (String)map.get("cat")));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		new DeleteFeedTasker(map,ctx,handler,params).run();
	}
	
	/**
	 * reportType must already be in the map; ReportListener puts it there. pkuid carries the feed
	 * owner.
	 */
	private void doReportFeed(HashMap<String,Object> map){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		params.add(new BasicNameValuePair("pkid", (String)map.get("pkid")));
		params.add(new BasicNameValuePair("cpkid", (String)map.get("cpkid")));
		params.add(new BasicNameValuePair("type", (String)map.get("cat")));
		params.add(new BasicNameValuePair("reportType", (String)map.get("reportType")));
		params.add(new BasicNameValuePair("pkuid", (String)map.get("ouid")));
		params.add(new BasicNameValuePair("uid", CurrentUser.uid));
		new ReportFeedTasker(map,ctx,handler,params).run();
	}

	/**
	 * Each button's tag is a String. "-1" marks cancel, and any other tag is sent as the report
	 * type. The shared dialog is dismissed in both cases.
	 */
	class ReportListener implements View.OnClickListener{
		private HashMap<String,Object> map;
		public ReportListener(HashMap<String,Object> map){
			this.map = map;
		}
		@Override
		public void onClick(View v) {
			String type = (String) v.getTag();
			if(!type.equals("-1")){
				map.put("reportType", type);
				doReportFeed(map);
			}
			LogUtil.log("ReportListener", type+"&type");
			dialog.dismiss();
		}
	}
	
	/**
	 * Only one report dialog is kept; showReportTypeDialog dismisses any earlier one before
	 * building the next.
	 */
	private Dialog dialog;
	/**
	 * Reuses the four buttons of an existing dialog layout, relabelled as report reasons and
	 * tagged with ReportFeedTasker type constants. ctx must be an Activity for getLayoutInflater.
	 */
	private void showReportTypeDialog(final HashMap<String,Object> map){
        if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
        final ReportListener report = new ReportListener(map);
        LinearLayout view = (LinearLayout) ((Activity)ctx).getLayoutInflater().inflate(
                R.layout.camera_dialog_list, null);
        Button button1 = (Button) view.findViewById(R.id.btnPhotoPick);
        button1.setText("骚扰信息");
        button1.setTag(ReportFeedTasker.TYPE_0);
        Button button2 = (Button) view.findViewById(R.id.btnPhotoTake);
        button2.setText("色情信息");
        button2.setTag(ReportFeedTasker.TYPE_1);
        Button button3 = (Button) view.findViewById(R.id.btnVideoPick);
        button3.setText("个人资料不当");
        button3.setTag(ReportFeedTasker.TYPE_2);
        Button button4 = (Button) view.findViewById(R.id.btnVideoTake);
        button4.setText("盗用他人资料");
        button4.setTag(ReportFeedTasker.TYPE_3);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        dialog = new AlertDialog.Builder(ctx).setTitle("举报").setView(
                view).create();
        button1.setOnClickListener(report);
        button2.setOnClickListener(report);
        button3.setOnClickListener(report);
        button4.setOnClickListener(report);
        btnCancel.setOnClickListener(report);
        // The cancel tag is set after the listener, so it is in place before the dialog is shown.
        btnCancel.setTag("-1");
        dialog.show();
	}
	
	/**
	 * The feed is stored as the application's current feed and also passed as the "data" extra,
	 * which works because HashMap is Serializable.
	 */
	private void doCommentActivity(HashMap<String,Object> map){
		//点击评论，跳转到评论界面
		LetvApplication.getContext().setCurFeed(map);
		Intent intent = new Intent("com.letv.activities.timeline.feeds");
		intent.setClass(ctx,CommentsActivity.class);
		intent.putExtra("data", map);
		ctx.startActivity(intent);
	}
	
	/**
	 * The face is first applied to the local map and the comment area is redrawn, so the row
	 * updates before the server replies. The request's result only feeds statistics; for ouid "7"
	 * and pkid "42" the key is "sns_7_42_c_1". Exceptions and errors are ignored, so the local
	 * change stays. The return value is whatever CommentUtil.addFaceComm reported.
	 */
	public boolean addFaceComment(final HashMap<String,Object> map,FeedItemHolder holder,String content){
		boolean has = CommentUtil.addFaceComm(map, CurrentUser.uid, content);
		displayCommLayout(map, holder);
		CommentBean bean = new CommentBean();
		bean.setContent(content);
		bean.setOuid((String) map.get("ouid"));
		bean.setTlid((String) map.get("pkid"));
		bean.setType("face");
		bean.setNick(CurrentUser.nickName);
		bean.setUid(CurrentUser.uid);
		CommentUtil.doAddComment(ctx, bean, new AsyncPostRunner.RequestListener() {

			@Override
			public void onComplete(Object o) {
				if(SatistacsUtil.isStaticFaceComm(o)){
					String statisInfo = String.format("sns_%s_%s_c_1", map.get("ouid"),map.get("pkid"));
					SatistacsUtil.addActionInfoStatis(ctx, statisInfo);
				}
			}

			@Override
			public void onException(Exception e) {
				
			}

			@Override
			public void onError(String e) {
				
			}
		});
		return has;
	}
	
	/**
	 * Hide only when both lists are null or empty; for example faces null and comms of size 0 give
	 * true.
	 */
	public boolean hideCommLayout(ArrayList<HashMap<String, String>> faces,
			ArrayList<HashMap<String, String>> comms) {
		boolean hide = false;
		int faceLen = 0 ,commLen = 0;
		if(faces!=null){
			faceLen = faces.size();
		}
		if(comms!=null){
			commLen = comms.size();
		}
		if(faceLen==0 && commLen==0){
			hide = true;
		}
		return hide;
	}
    
    /**
     * Both comment containers are cleared first because the holder is reused. The text comment
     * total comes from "ccomm", and a non-numeric value throws NumberFormatException.
     */
    public void displayCommLayout(final HashMap<String,Object> map,FeedItemHolder holder){
    	holder.comment_face_layout.removeAllViews();
		holder.comment_text_layout.removeAllViews();
		holder.comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(islook){
					showDialog();
				}else{
					doCommentActivity(map);
				}
				
			}
		});
		int textComLen = 0;
		String s = (String) map.get("cface");
		String ccomm = (String) map.get("ccomm");
		final ArrayList<HashMap<String, String>> faces = (ArrayList<HashMap<String, String>>) map.get("faces");
		final ArrayList<HashMap<String, String>> comms = (ArrayList<HashMap<String, String>>) map.get("comments");
		
		if(!TextUtils.isEmpty(ccomm)){
			textComLen = Integer.parseInt(ccomm);
		}
		
		if(hideCommLayout(faces, comms)){
			holder.comment_layout.setVisibility(View.GONE);
		}else{
			holder.comment_layout.setVisibility(View.VISIBLE);
			dealFaceComm(map,holder);
			dealTextComm(faces, comms, textComLen, holder);
		}
    }

	/**
	 * Draws at most 8 face avatars. Visibility follows the server total in "cface", not the list
	 * size. A total of 0 hides the row even if faces exist. Above 8 the "more" marker is shown,
	 * and otherwise it is INVISIBLE so it still takes its space. For example, a total of 12 with
	 * 12 entries draws 8 avatars and shows the marker.
	 */
	public void dealFaceComm(final HashMap<String, Object> map,
                             FeedItemHolder holder) {
		//处理评论数据
		holder.comment_face_layout.removeAllViews();
		final ArrayList<HashMap<String,String>> faces = (ArrayList<HashMap<String, String>>) map.get("faces");
		String s = (String) map.get("cface");
		int totalFaceLen =0,faceLen =0;
		if(!TextUtils.isEmpty(s)){
			totalFaceLen = Integer.parseInt(s);
		}
		if(faces==null){
			faceLen = 0;
		}else if(faces.size()>8){
			faceLen = 8;
		}else{
			faceLen = faces.size();
		}
		if(totalFaceLen==0 ){
			holder.comment_face_layout.setVisibility(View.GONE);
			holder.facemore.setVisibility(View.GONE);
		}else{	
			holder.comment_layout.setVisibility(View.VISIBLE);
			holder.comment_face_layout.setVisibility(View.VISIBLE);
			if(totalFaceLen>8){
				holder.facemore.setVisibility(View.VISIBLE);
			}else{
				holder.facemore.setVisibility(View.INVISIBLE);
			}
			for (int j = 0; j < faceLen; j++) {
				View child = mInflater.inflate(R.layout.face_list_item,
						null);
				HashMap<String, String> commmap = faces.get(j);
				final String content = commmap.get("cont");
				String ouid = commmap.get("ouid");
				String img = commmap.get("oupic");
			
				RoundCornerImageView userpic = (RoundCornerImageView) child
						.findViewById(R.id.com_user_pic);
				if(islook){
					userpic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDialog();
						}
					});
				}else{
					//点击表情评论的头像跳往个人页
					CommentUtil.registerMyPersionalPageListener(ctx,userpic, ouid);
				}

				ImageView face = (ImageView) child.findViewById(R.id.face);
				CommentUtil.displayFacepic(face, content, ctx);
				if (!TextUtils.isEmpty(img)) {
					// A cached bitmap is used directly. Otherwise the URL is stored as the tag
					// before loadDrawable, which receives only the view.
					Bitmap bp = AsyncImageLoader.getImageCache(img);
					if(bp!=null){
						userpic.setImageBitmap(bp);
					}else{
						userpic.setTag(img);
						AsyncImageLoader loader = new AsyncImageLoader();
		                loader.loadDrawable(userpic);
					}
				}
				facechildParams.rightMargin = (int) (2 * density);
				facechildParams.topMargin = (int) (5 * density);
				facechildParams.bottomMargin = (int) (5 * density);
				holder.comment_face_layout.addView(child,facechildParams);						
			}
		}
	}

	/**
	 * Draws the listed text comments under an optional divider that follows the face row. A total
	 * of 0 hides the section even when comms is non-empty. Above 2 the marker reads "..." plus the
	 * total and a divider follows every comment. Otherwise a divider goes only after the first of
	 * several. For example, a total of 5 with 2 entries gives two rows each followed by a divider
	 * and the marker "...5". A total of 2 with 2 entries gives a single divider between them.
	 */
	public void dealTextComm(
			ArrayList<HashMap<String, String>> faces,
			final ArrayList<HashMap<String, String>> comms,
			int totalTextCommLen, FeedItemHolder holder) {
		int commTextLen;
		holder.comment_text_layout.removeAllViews();
		if (comms == null) {
			holder.comment_text_layout.setVisibility(View.GONE);
			holder.text_comm_more.setVisibility(View.GONE);
		} else {
			if(faces !=null && faces.size()>0){
				addFaceSeparator(holder.comment_text_layout);
			}
			commTextLen = comms.size();
			if(totalTextCommLen==0){
				holder.comment_text_layout.setVisibility(View.GONE);
				holder.text_comm_more.setVisibility(View.GONE);
			}else{
				holder.comment_layout.setVisibility(View.VISIBLE);
				holder.comment_text_layout.setVisibility(View.VISIBLE);
				if (totalTextCommLen > 2) {
					holder.text_comm_more.setVisibility(View.VISIBLE);
					holder.text_comm_more.setText("..."+totalTextCommLen);
				} else {
					holder.text_comm_more.setVisibility(View.GONE);
				}
				for (int j = 0; j < commTextLen; j++) {
					View child = mInflater.inflate(R.layout.text_comm_item1,
							null);
					HashMap<String, String> commmap = comms.get(j);
					String content = commmap.get("cont");
					String nick = commmap.get("ounick");
					final String ouid = commmap.get("ouid");
					String img = commmap.get("oupic");
					String time = commmap.get("time");
					
					RoundCornerImageView userpic = (RoundCornerImageView) child
							.findViewById(R.id.v_user_pic);
					if(islook){
						userpic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDialog();
							}
						});
					}else{
						CommentUtil.registerMyPersionalPageListener(ctx,userpic, ouid);
					}
					
					TextView commContent = (TextView) child
							.findViewById(R.id.comm_content);
					TextView ctime = (TextView) child
							.findViewById(R.id.comm_ctime);
					ctime.setText(DateUtil.getTimeStr(time));
					if (!TextUtils.isEmpty(img)) {
						Bitmap bp = AsyncImageLoader.getImageCache(img);
						if(bp!=null){
							userpic.setImageBitmap(bp);
						}else{
							userpic.setTag(img);
							AsyncImageLoader loader = new AsyncImageLoader();
							loader.loadDrawable(userpic);
						}
					}

					commContent.setText(nick +" : "+ content);
					holder.comment_text_layout.addView(child, childParams);
						
					if(totalTextCommLen > 2){
						addSeparator(holder.comment_text_layout);
					}else{
						if(commTextLen>1 && j==0){
							addSeparator(holder.comment_text_layout);
						}
					}
				}
			}	
		}
	}
	/**
	 * Uses the shared separatorParams, including any top margin already written by
	 * addFaceSeparator.
	 */
	public void addSeparator(ViewGroup parent) {
		View view = new View(ctx);
		view.setBackgroundResource(R.drawable.list_devider);
		view.setLayoutParams(separatorParams);
		parent.addView(view);
	}
	
	/**
	 * Writes the 5dp top margin into the shared params before adding the divider.
	 */
	public void addFaceSeparator(ViewGroup parent){
		View view = new View(ctx);
		view.setBackgroundResource(R.drawable.list_devider);
		separatorParams.topMargin = (int) (5*density);
		parent.addView(view,separatorParams);
	}

	/**
	 * Sets images apart from displayFeed so scrolling can defer network loads. With no adapter, a
	 * cached bitmap is used or a load starts. When the adapter is idle and in its init state, a
	 * load starts. When it is idle but not in init state, nothing changes. When it is busy, the
	 * avatar gets the cached bitmap or a default icon, and content pictures get their default
	 * image.
	 */
	public void updateImageView(BaseListAdapter adapter,
			HashMap<String, Object> map,FeedItemHolder holder) {
		String userPic = (String) map.get("oupic");
		String uoName = (String) map.get("ounick");
		final String v_picUrl, imgSize, albumpic, altype, isalbum;
		HashMap<String, String> imgMap = (HashMap<String, String>) map
				.get("img");
		if (imgMap != null) {
			v_picUrl = imgMap.get("url");
		} else {
			v_picUrl = "";
		}

		if (imgMap != null) {
			imgSize = imgMap.get("size");
		} else {
			imgSize = "";
		}
		HashMap<String, String> albumMap = (HashMap<String, String>) map
				.get("album");
		if (albumMap != null) {
			albumpic = albumMap.get("pic");
		} else {
			albumpic = "";
		}
		if (albumMap != null) {
			altype = albumMap.get("cid");
		} else {
			altype = "";
		}
		if (albumMap != null) {
			isalbum = albumMap.get("isalbum");
		} else {
			isalbum = "";
		}
		
		int cat;
		String s = (String) map.get("cat");
			cat = Integer.parseInt(s);
		// The tag is set before loading so the async loader uses this row's URL.
		holder.img.setTag(userPic);
		Bitmap bp = AsyncImageLoader.getImageCache(userPic);
		if (!TextUtils.isEmpty(userPic)) {
			if (adapter != null) {
				if (!adapter.isBusy() ) {
					if (adapter.isInitState() ) {
						//显示图片 
						AsyncImageLoader loader = new AsyncImageLoader();
						loader.loadDrawable(holder.img);
					}
				} else {
					if(bp !=null){
						holder.img.setImageBitmap(bp);
					}else{
						holder.img.setImageResource(R.drawable.icon_person_default);
					}		
				}
			} else {
				
				if(bp !=null){
					holder.img.setImageBitmap(bp);
				}else{
					AsyncImageLoader loader = new AsyncImageLoader();
					loader.loadDrawable(holder.img);
				}						
			}
		} else {
			holder.img.setImageResource(R.drawable.icon_person_default);
		}

		// cat 2 fills the picture layout, cat 1 the video thumbnail, and cat 6 the album layout
		// picked by the same isalbum and cid tests as displayContentForForward. Other categories
		// have no content image.
		switch (cat) {
		case 2:
			if (!TextUtils.isEmpty(v_picUrl)) {
				if (adapter != null) {
					if (!adapter.isBusy()) {
						if (adapter.isInitState() ) {
							//显示图片
							holder.feedlayout2.setImageViewPic(v_picUrl, imgSize);
						}
					} else {
						//设置默认图片
						holder.feedlayout2.setDefaultImageViewPic(imgSize,v_picUrl);
					}
				} else {
					holder.feedlayout2.setImageViewPic(v_picUrl, imgSize);
				}
			}
			break;
			
		case 1:
			if(!TextUtils.isEmpty(v_picUrl)){
				if(adapter != null){
					if(!adapter.isBusy()){
						if(adapter.isInitState() ){							
							holder.feedlayout3.setImageViewPic(v_picUrl, imgSize);
						}
					}else{
						holder.feedlayout3.setDefaultImageViewPic(imgSize, v_picUrl);
					}
				}else{
					holder.feedlayout3.setImageViewPic(v_picUrl, imgSize);
				}
			}
			break;
		case 6:
			if(!TextUtils.isEmpty(albumpic)){
				if(adapter != null){
					if(!adapter.isBusy()){
						if(adapter.isInitState() ){
							if(isalbum.equals("1")){
								holder.feedlayout1.setImageViewPic(albumpic);
							}else if(!altype.equals("0")){
								holder.feedlayout5.setImageViewPic(albumpic);
							}else if(altype.equals("0")){
								holder.feedlayout4.setImageViewPic(albumpic);
							}
						}
					}else{
						if(isalbum.equals("1")){
							holder.feedlayout1.setDefaultImageViewPic(albumpic);
						}else if(!altype.equals("0")){
							holder.feedlayout5.setDefaultImageViewPic(albumpic);
						}else if(altype.equals("0")){
							holder.feedlayout4.setDefaultImageViewPic(albumpic);
						}
					}
				}else{
					if(isalbum.equals("1")){
						holder.feedlayout1.setImageViewPic(albumpic);
					}else if(!altype.equals("0")){
						holder.feedlayout5.setImageViewPic(albumpic);
					}else if(altype.equals("0")){
						holder.feedlayout4.setImageViewPic(albumpic);
					}
				}
			}
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
			// Feed deleted: the feed is removed from the application's video feed list and from
			// the adapter's data (the first equal map). The adapter is then set again in init
			// state so visible rows rebind and load images. ctx must be a BaseListActivity whose
			// adapter is a FeedItemAdapter.
			case 150:
				@SuppressWarnings("unchecked")
				HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;		
				LetvApplication.getContext().removeVideofeed(map);
                
                final FeedItemAdapter adapter = (FeedItemAdapter) (((BaseListActivity)ctx).baseListAdapter);


                ArrayList<HashMap<String, Object>>  dataArrayList =  adapter.getDatas();
                dataArrayList.remove(map);
				adapter.setInitState(true);
				((BaseListActivity)ctx).getMyListView().setAdapter(adapter);
				((BaseListActivity)ctx).getMyListView().setSelection(Integer.parseInt(map.get("postion").toString()));
				break ;
			// Reply code for a successful action; it shows a short success toast.
			case 279:
				ToastUtil.getSingleInstance().showToast(ctx, "成功", Toast.LENGTH_SHORT);
				break;
		
		}
		// Returning false lets the Handler's own handleMessage run too.
		return false;
	}

	/**
	 * Login prompt used in islook mode. The positive button opens the login screen, and the
	 * negative button has no listener, so it only closes the dialog.
	 */
	public void showDialog(){
		new AlertDialog.Builder(ctx)
				.setMessage("请您先登录!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ctx,BeginLoginHomeActivity.class);
						ctx.startActivity(intent);
						
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Does nothing when the feed has no with entries.
	 */
	public void showWithListDialog(final HashMap<String,Object> map){
		ArrayList<HashMap<String,Object>> withlist = (ArrayList<HashMap<String, Object>>) map.get("with");
		if(withlist==null || withlist.size()<=0){
			return;
		}
		WithItemAdapter adapter = new WithItemAdapter(ctx);
		adapter.addAll(withlist);
		LinearLayout view = (LinearLayout) ((Activity) ctx).getLayoutInflater()
				.inflate(R.layout.with_list, null);
		final Dialog dialog = new AlertDialog.Builder(ctx).setView(view).create();
		ListView listview = (ListView) view.findViewById(R.id.list);
		Button cancelBt = (Button) view.findViewById(R.id.cancel);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//添加评论按钮
		Button button = new Button(ctx);
		button.setText("评论");
		// The header is added before setAdapter because older ListView versions reject headers
		// added afterwards.
		listview.addHeaderView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCommentActivity(map);
				dialog.dismiss();
			}
		});
		listview.setAdapter(adapter);
		dialog.show();
	}
//跳转到地图界面
	public void goToViewPosition(HashMap<String,Object> map){
		// Coordinates and address are passed as strings exactly as stored, possibly null.
		String loc = (String) map.get("loc");
		String lon = (String) map.get("lon");
		String lat = (String) map.get("lat");
		Intent intent = new Intent();
		intent.setClass(ctx, ViewPositionActivity.class);
		intent.putExtra("lat", lat);
		intent.putExtra("loc", loc);
		intent.putExtra("lon", lon);
		ctx.startActivity(intent);
	}

//跳转到看大图界面
	public void goToViewBigimage(String burl,String murl){
		// burl and murl are passed unchanged as extras.
		Intent intent = new Intent();
	    intent.setClass(ctx, ImageViewZoomActivity.class);
	    intent.putExtra("burl", burl);
	    intent.putExtra("murl", murl);
	    // The transition override must follow startActivity, and ctx must be an Activity.
	    ctx.startActivity(intent);
	    ((Activity)ctx).overridePendingTransition(R.anim.my_scale_action,R.anim.my_alpha_action);
	}
	
	/**
	 * Synchronized so concurrent refreshes do not interleave on the same list. Targets that search
	 * reports absent are appended and the whole list is resorted by descending pkid. datas is
	 * changed in place and returned. For example, datas [30,20,10] with targets [40,20] becomes
	 * [40,30,20,10]. A target older than the last element, such as 5, counts as present and is not
	 * added.
	 */
	public synchronized ArrayList<HashMap<String,Object>> getFilterFeedsByUpFresh(
			ArrayList<HashMap<String,Object>> datas,List<HashMap<String,Object>> targetMap){
		if(targetMap.size()==0){
			return datas;
		}else{
			ArrayList<HashMap<String,Object>> addDatas = new ArrayList<HashMap<String,Object>>();
			for(int i=0;i<targetMap.size();i++){
				HashMap<String,Object> target = targetMap.get(i);
				if(!search(datas,target)){
					addDatas.add(target);
				}
			}
			if(addDatas.size()>0){
				datas.addAll(addDatas);
				ContentComparator comparator = new ContentComparator();
	        	Collections.sort(datas, comparator);
			}
			return datas;
		}
	}
	
	/**
     * 根据pkid的大小进行排序，pkid 越大的排在越前面
     */
	private class ContentComparator implements Comparator<HashMap<String,Object>> {

        /**
         * Returns -1 when o1's pkid is larger so larger ids come first. A missing pkid throws
         * NullPointerException, and a non-numeric or out-of-int-range pkid throws
         * NumberFormatException.
         */
        @Override
        public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {

        	String pkid1 = o1.get("pkid").toString();
        	String pkid2 = o2.get("pkid").toString();

        	return Integer.parseInt(pkid1) > Integer.parseInt(pkid2) ? -1 : 
        		(Integer.parseInt(pkid1) == Integer.parseInt(pkid2) ? 0 : 1); 

        }

    }
	
    /**
     * Binary search over datas, which must be non-null and sorted by descending pkid. Returns true
     * on a match, after removing the target from the application's video feed list. Also returns
     * true when the target's pkid is below the last (smallest) element, and false for an empty
     * list.
     */
    public boolean  search(ArrayList<HashMap<String,Object>> datas,HashMap<String,Object> target){
    	boolean found = true;
        int min = 0;
        int max = datas.size() - 1;

       
        		String tPkid = target.get("pkid").toString();
        		//若是插入的值比datas中的最后一个值小，直接返回true
        		if(datas!=null && datas.size()>0){
        			String minPkid;
        			// The last element holds the smallest pkid because the order is descending.
        			minPkid = datas.get(max).get("pkid").toString();
        			if(Integer.parseInt(tPkid) < Integer.parseInt(minPkid)){
        				return found;
        			}
        		}
        		
        		while(true){
        			// Once min and max are adjacent (or the list holds one or two feeds) the window
        			// cannot shrink further, so both ends are compared.
        			if (max- min > 1) {
        				// The unsigned shift gives the midpoint without int overflow.
        				int p = (min + max) >>> 1;
        				String pkid = datas.get(p).get("pkid").toString();
                       
        				if (Integer.parseInt(tPkid) == Integer.parseInt(pkid)) {
                            found = true;
                            LetvApplication.getContext().removeVideofeed(target);
        					break;
                        }

        				// A larger pkid lies nearer the front, so max moves to p. If the window
        				// becomes adjacent, datas[min] is the end not yet compared.
        				if (Integer.parseInt(tPkid) > Integer.parseInt(pkid)) {
        					max = p;
        					if(max - min ==1){
        						String mpkid = datas.get(min).get("pkid").toString();
        						if(mpkid.equals(tPkid)){
        		        			LetvApplication.getContext().removeVideofeed(target);
        							found =true;
        					    break;
        						}
        			     }
                        } else {
                            // A smaller pkid lies nearer the end, so min moves to p, and
                            // datas[max] is then checked.
                            min = p;
                            if(max - min ==1){
        						String mpkid = datas.get(max).get("pkid").toString();
        						if(mpkid.equals(tPkid)){
        		        			LetvApplication.getContext().removeVideofeed(target);
        							found =true;
        					    break;
        						}
        			     }
                        }   			
        		   }else {
                    // max >= 0 covers the empty list, where max is -1 and no element is read. For
                    // example, [30,20,10] with 40 narrows to min 0 and max 1, matches neither 30
                    // nor 20, and returns false.
                    found = max >= 0 && (tPkid.equals(datas.get(min).get("pkid").toString()) || tPkid.equals(datas.get(max).get("pkid").toString()));
                    if (found) {
                        LetvApplication.getContext().removeVideofeed(target);
                    }
                    break;
                }		
        		}
        	return found;
    }
    
    /**
     * Prefers the album's "roomid". Otherwise it builds a time-based id from the album id and the
     * feed's top-level "year". The "album" map must be present.
     */
    public String initChatHomeId(Map<String,Object> info){
    	Map<String,Object> albumMap = (Map<String, Object>) info.get("album");
		String tvid = (String) albumMap.get("id");
		String roomid = (String) albumMap.get("roomid");
		String time = (String) info.get("year");
		if (TextUtils.isEmpty(roomid)) {
			roomid = getChatroomTimeId(tvid,time);
		}
		return roomid;
    }

	/**
	 * Builds a time-based chat room id. The return value is null when tvid is empty. The format
	 * pattern yields "yyyy-MM-dd hh:mm:ss" with a 12-hour clock. Dropping the first two
	 * characters, turning dashes into spaces, cutting the seconds and turning the last colon into
	 * a space gives "yy MM dd hh mm", which stands between the album id (none for "0") and the
	 * time without its colons.
	 */
	private String getChatroomTimeId(String tvid, String time) {
		String timeString = null;
		if (!TextUtils.isEmpty(tvid)) {
			String roomId = "";
			if(!tvid.equals("0")){
				roomId = tvid;
			}
			// Current time in whole seconds, shifted by DateUtil.timeOffset only when that offset
			// is positive.
			long curTime = (System.currentTimeMillis())/1000;
			int  result = (int) curTime;
			if (DateUtil.timeOffset > 0) {
				result = result + DateUtil.timeOffset;
			}
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss");//格式化输出格式
			// The seconds are widened back to long before scaling to milliseconds.
			Date myDate = new Date((long) result * 1000);
			String timeString1 = formatter.format(myDate);
			LogUtil.log("love", "currentTimeMillis:"+timeString1);
			if(timeString1!=null ){			
			timeString1 = timeString1.substring(2).replace("-"," ");
			LogUtil.log("love", "clear - time:"+timeString1);
			int lastLoc = timeString1.lastIndexOf(":");
			timeString = timeString1.substring(0,lastLoc).replace(":", " ");
			LogUtil.log("love", timeString);
			
			LogUtil.log("love", time+"&time");
			// A null time contributes nothing. For example, tvid "88" and time "10:30" give "88",
			// then the formatted clock part, then "1030".
			if(time==null){
				time = "";
			}
			timeString = roomId+timeString+time.replace(":", "");
			}
		}
		return timeString;
	}
	
	
}
