/*
 * Binds each private-message row to either a sender half or a receiver half of one inflated row
 * view. getView reuses the ViewHolder kept in the view tag, then initData reads the row's map from
 * datasArrayList, compares its "uid" with CurrentUser.uid to pick the half, shows the time header
 * only when the previous row's uid differs, and calls updataImageView for the avatar. Avatar
 * loading is gated by the base adapter's isBusy and isInitState. The context is cast to
 * ChatHomeActivity when a failed message is resent from its error sign.
 */
package com.letv.star.activities.chathome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.custom.view.MyImageView;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.DateUtil;

import java.util.HashMap;

/**
 *私信Adapter 
 */
public class ChatHomeAdapter extends BaseListAdapter {
	/**
	 * Map key for the other party's avatar URL in each row; for the current user's own rows,
	 * CurrentUser.picUrl is used instead.
	 */
	public static final String USERPIC = "userpic";
	private String yearAll =null;
	
	public ChatHomeAdapter(Context context,String oupic){
		super(context);
	}

	/**
	 * ViewHolder，显示对象
	 *
	 */
	public class ViewHolder {

		//发送人视图
		public RelativeLayout publisherlayout = null;			//发送人聊天体布局
		public RelativeLayout progresslayout = null;			//发送进度条布局
		public RelativeLayout contentlayout = null;				//内容布局
		public RelativeLayout vpiclayout = null;				//视频封面视频
		public RoundCornerImageView userpic = null;					//用户头像//视频头像
		public TextView content = null;							//内容
		public ProgressBar progress = null;						// 进度条
		public TextView percent = null;
		public MyImageView v_pic = null;						//图片
		public ImageView v_star = null;							//星
		public ImageView v_control= null;						//控制暂停
		public ImageView error_sign = null;						//错误状态
		public TextView ctime = null;
		
		//接受人视图
		public RelativeLayout receiverlayout = null;			//接受人聊天体布局
		public RoundCornerImageView  receiveruserpic = null;		//用户头像
		public RelativeLayout receivercontentlayout = null;		//接受人聊天内容布局
		public RelativeLayout receivervpiclayout = null;		//接受人视图布局
		public RelativeLayout receivervcontentlayout = null;	//接受人星级视频布局
		public TextView receiver_content = null;				//接受人内容
		public MyImageView receiver_v_pic = null;				//接受人视图图片
		public ImageView receiver_v_star = null;				//接受人星级视频
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated. A recycled convertView carries
		// its ViewHolder in the tag and still shows its previous row, so initData must reset every
		// visibility it may change.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.private_message_content_item, null);
			holder = new ViewHolder();
			holder.ctime = (TextView) convertView.findViewById(R.id.pm_time);// 时间
			holder.publisherlayout = (RelativeLayout) convertView.findViewById(R.id.publisher_layout);// 发送人布局
			holder.vpiclayout = (RelativeLayout) convertView.findViewById(R.id.v_pic_layout);// 发送人视图布局
			holder.contentlayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);// 发送人内容布局
			holder.content = (TextView) convertView.findViewById(R.id.content);// 发送内容
			holder.userpic = (RoundCornerImageView) convertView.findViewById(R.id.user_pic);// 发送人头像
			holder.v_pic = (MyImageView) convertView.findViewById(R.id.v_pic);// 视图图片
			holder.v_star = (ImageView) convertView.findViewById(R.id.v_star);// 视图星级
			holder.progress = (ProgressBar) convertView.findViewById(R.id.upload_progressbar);// 进度条
			holder.percent = (TextView) convertView.findViewById(R.id.percent);
			holder.progresslayout = (RelativeLayout) convertView.findViewById(R.id.progressbar_layout);// 进度条布局
			holder.v_control = (ImageView) convertView.findViewById(R.id.pause);
			holder.error_sign = (ImageView) convertView.findViewById(R.id.error_sign);// 错误标志
			
			holder.receiverlayout = (RelativeLayout) convertView.findViewById(R.id.receiver_layout);// 接受人布局
			holder.receiver_content = (TextView) convertView.findViewById(R.id.receiver_content);// 接受人内容
			holder.receiver_v_pic = (MyImageView) convertView.findViewById(R.id.receiver_v_pic);// 接受人视图图片
			holder.receiveruserpic = (RoundCornerImageView) convertView.findViewById(R.id.receiver_user_pic);
			holder.receivercontentlayout = (RelativeLayout) convertView.findViewById(R.id.receiver_content_layout);// 接受人内容布局
			holder.receivervpiclayout = (RelativeLayout) convertView.findViewById(R.id.receiver_v_pic_layout);// 接受人视图布局
			holder.receiver_v_star = (ImageView) convertView.findViewById(R.id.receiver_v_star);// 接受人视图星级

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initData(position, holder);
		return convertView;
	}
	
	/**
	 * Fills one row: chooses the side from the row's uid, sets its text, decides the time header
	 * by comparing with row position-1, loads the avatar and wires the receiver avatar to a
	 * profile page.
	 */
	protected void initData(int position,final ViewHolder holder) {
		//默认情况下发送人与接受人都不显示视图
		holder.publisherlayout.setVisibility(View.GONE);
		// Both halves start GONE so that a recycled row never shows the other side; exactly one is
		// made visible by the uid test below.
		holder.receiverlayout.setVisibility(View.GONE);
		//默认不显示时间
		holder.ctime.setVisibility(View.GONE);
		
		//获取数据集中管理的数据
		final HashMap<String, Object> itemMap = datasArrayList.get(position);
		final String pubid = (String)itemMap.get("uid");
		String time = (String) itemMap.get("time");
		String ctime = DateUtil.getTimeStr(time);//TIME
		//判断是否为当前用户，若是则展示为发送人
		if(isSelf(pubid)){
			holder.publisherlayout.setVisibility(View.VISIBLE);
			displayPublisherContent(itemMap, holder);
		}else{
			holder.receiverlayout.setVisibility(View.VISIBLE);
			displayReceiverContent(itemMap, holder);
		}
		final String currentStr;
		String previewStr="";
		currentStr = pubid;
		HashMap<String, Object> premap=null;
		// Row 0 has no predecessor, so previewStr stays "" and the time shows unless the uid is
		// itself empty. For uids A, A, B the time shows on rows 0 and 2 only.
		if(position-1>=0){
			premap = datasArrayList.get(position-1);
		}
		if(premap != null){
			
			previewStr = (String) premap.get("uid");
		}
		//如果发送人或者接送人不一样的时候
		if(previewStr !=null && !previewStr.equals(currentStr)){
			holder.ctime.setVisibility(View.VISIBLE);
			holder.ctime.setText(ctime);
		}else{
			holder.ctime.setVisibility(View.GONE);
		}
		
		/**
		 * 更新头像
		 */
		updataImageView(itemMap, holder,true);//更新用户图片
		
		//进入用户自己或他人页面
		holder.receiveruserpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果不是会话是自己，独到其他用户则将进入其他用户详情页面
				if(!isSelf(pubid) && pubid!=null){
					Intent intent = new Intent(context,PersonInfoActivity.class);
					intent.putExtra("ouid", pubid);
					context.startActivity(intent);
				}
			}
		});;//进入他人的详情页面
	}
	
	/**
	 * 显示发送方内容布局 
	 * @param holder 发送对象集合
	 * @param itemMap 数据源
	 */
	private void displayPublisherContent(
			final HashMap<String, Object> itemMap, 
			final ViewHolder holder) {
		//默认情况下聊天内容布局，视图内容布局，进度条不可见
		holder.contentlayout.setVisibility(View.INVISIBLE);
		holder.vpiclayout.setVisibility(View.GONE);
		holder.progresslayout.setVisibility(View.GONE);
		// INVISIBLE keeps the error sign's space in the layout, while the picture and progress
		// layouts are removed with GONE.
		holder.error_sign.setVisibility(View.INVISIBLE);
		
		//聊天体布局,获取内容
		final String desc = (String) itemMap.get("content");

		String succtype = (String) itemMap.get("pubsuctype");
		// A pubsuctype of "2" marks a failed send and shows the error sign; any other value or a
		// missing key leaves it hidden by the reset above.
		if(!TextUtils.isEmpty(succtype)){
			if(succtype.equals("2")){
				holder.error_sign.setVisibility(View.VISIBLE);
			}
		}
		holder.contentlayout.setVisibility(View.VISIBLE);
		holder.content.setText(desc);
		
		//重发信息
		holder.error_sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//重新上传内容
				((ChatHomeActivity)context).doComitText(desc);
				// Writing "0" into the shared row map keeps the sign hidden when this row is bound
				// again, since only "2" shows it. The resend goes through
				// ChatHomeActivity.doComitText, so the adapter must be built with that activity as
				// its context.
				itemMap.put("pubsuctype", "0");	
				holder.error_sign.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 显示接受内容布局
	 * @param holder
	 * @param itemMap
	 */
	private void displayReceiverContent(HashMap<String, Object> itemMap,
			ViewHolder holder) {
		//视图布局，内容布局默认情况下为不可见
		holder.receivercontentlayout.setVisibility(View.GONE);
		holder.receivervpiclayout.setVisibility(View.GONE);
		//获取聊天内容
		String desc = (String) itemMap.get("content");
		// 聊天只显示文字
		holder.receivercontentlayout.setVisibility(View.VISIBLE);
		// Received messages show only text; the receiver picture layout stays GONE.
		holder.receiver_content.setText(desc);
	}
	
	/**
	 * 更新用户头像
	 * @param itemMap  数据源
	 * @param holder   赋值的view
	 * @param isAdapter  是否滑动状态
	 */
	public void updataImageView(
			final HashMap<String, Object> itemMap, 
			final ViewHolder holder,
			final boolean isAdapter){
		
		String pic = (String) itemMap.get(USERPIC);
		final String pubid = (String)itemMap.get("uid");
		RoundCornerImageView userpic =null;
		String userpicUrl ="";
		// Own rows use the sender avatar view and CurrentUser.picUrl. Other rows use the receiver
		// avatar view and the row's USERPIC value.
		if(isSelf(pubid)){	
			userpic = holder.userpic;
			userpicUrl = CurrentUser.picUrl;
		}else {
			
			userpicUrl = pic;
			userpic = holder.receiveruserpic;
		}
		if(!TextUtils.isEmpty(userpicUrl)){
			Bitmap bp = AsyncImageLoader.getImageCache(userpicUrl);//获取用户头像
			// With isAdapter true, a download starts only when the list is not busy and is in its
			// initial state. While busy, only the cached bitmap is used, falling back to the
			// default icon. With isAdapter false, the download always starts.
			if(isAdapter){//滑动状态
				if(!isBusy()){//当前不处于滑动状态
					if(isInitState()){//处于初始化状态
						// The URL is set as the view's tag before loadDrawable, which is passed
						// only the view.
						userpic.setTag(userpicUrl);
						new AsyncImageLoader().loadDrawable(userpic);
					}
				}else{
					if(bp!=null){
						userpic.setImageBitmap(bp);
					}else{
						userpic.setImageResource(R.drawable.icon_person_default);
					}

				}
			}else{
				userpic.setTag(userpicUrl);
				new AsyncImageLoader().loadDrawable(userpic);
			}

		}else{
			// An empty or missing URL always shows the default person icon.
			userpic.setImageResource(R.drawable.icon_person_default);
		}
	}
	
	
	
	/**
	 * 判断当前用户的spuid等于自己，关键是判断是否是发送人
	 * @param spuid 发送人ID
	 * @return
	 */
	private boolean isSelf(String spuid){
		boolean isSelf =false;
		// spuid must not be null, because equals is called on it.
		if(spuid.equals(CurrentUser.uid))
			isSelf = true;
		return isSelf;
	}
}
