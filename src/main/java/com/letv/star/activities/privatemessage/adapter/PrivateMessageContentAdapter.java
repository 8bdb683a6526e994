/*
 * Renders a private-message conversation as list rows. Each row inflates one layout that holds
 * both a sender block and a receiver block, and only one of them is shown, depending on whether
 * the row's "pubuid" equals the current user id. getView reuses rows through a ViewHolder, and
 * initData then picks the side, fills in text or video content and decides whether to show the
 * timestamp. updataImageView then sets avatars and video thumbnails. On the user's own video rows,
 * retry and pause controls write "pubsuctype" back into the row's map and drive uploads through
 * the hosting PrivateMessageContentActivity's binder, so the adapter's context must be that
 * activity.
 */
package com.letv.star.activities.privatemessage.adapter;

import android.content.Context;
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
import com.letv.star.activities.privatemessage.PrivateMessageContentActivity;
import com.letv.star.cache.LoadTimeLineCacheImageTask;
import com.letv.star.cache.impl.BmpCache;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.custom.view.MyImageView;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.BitmapUtil;
import com.letv.star.util.DateUtil;
import com.letv.star.util.ToolUtil;

import java.util.HashMap;

public class PrivateMessageContentAdapter extends BaseListAdapter
{
	/**
	 * Avatar URL of the other party, used in updataImageView for every row whose "pubuid" is not
	 * the current user's.
	 */
	private String oupic;
	private String yearAll = null;

	public PrivateMessageContentAdapter(Context context, String pic)
	{
		super(context);
		this.oupic = pic;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		// View lookups run once per newly inflated row; a recycled row gets all of its views back
		// from the tag instead.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.private_message_content_item, null);
			holder = new ViewHolder();

			holder.ctime = (TextView) convertView.findViewById(R.id.pm_time);
			holder.publisherlayout = (RelativeLayout) convertView.findViewById(R.id.publisher_layout);
			holder.vpiclayout = (RelativeLayout) convertView.findViewById(R.id.v_pic_layout);
			holder.contentlayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);

			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.userpic = (RoundCornerImageView) convertView.findViewById(R.id.user_pic);
			holder.v_pic = (MyImageView) convertView.findViewById(R.id.v_pic);
			holder.v_star = (ImageView) convertView.findViewById(R.id.v_star);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.upload_progressbar);
			holder.percent = (TextView) convertView.findViewById(R.id.percent);
			holder.progresslayout = (RelativeLayout) convertView.findViewById(R.id.progressbar_layout);

			holder.v_control = (ImageView) convertView.findViewById(R.id.pause);
			holder.error_sign = (ImageView) convertView.findViewById(R.id.error_sign);

			holder.receiverlayout = (RelativeLayout) convertView.findViewById(R.id.receiver_layout);
			holder.receiver_content = (TextView) convertView.findViewById(R.id.receiver_content);
			holder.receiver_v_pic = (MyImageView) convertView.findViewById(R.id.receiver_v_pic);
			holder.receiveruserpic = (RoundCornerImageView) convertView.findViewById(R.id.receiver_user_pic);

			holder.receivercontentlayout = (RelativeLayout) convertView.findViewById(R.id.receiver_content_layout);
			holder.receivervpiclayout = (RelativeLayout) convertView.findViewById(R.id.receiver_v_pic_layout);

			holder.receiver_v_star = (ImageView) convertView.findViewById(R.id.receiver_v_star);// 播放视频

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind goes through initData, which resets the visibilities it uses, so a recycled
		// row does not keep state from the message it showed before.
		initData(position, holder);
		return convertView;
	}

	/**
	 * Holds both halves of the row layout: publisher views, receiver views (from receiverlayout
	 * down) and the shared time label ctime.
	 */
	public class ViewHolder
	{
		public RelativeLayout publisherlayout = null;// 发布者ui
		public RelativeLayout progresslayout = null;
		public RelativeLayout contentlayout = null;
		public RelativeLayout vpiclayout = null;

		public RoundCornerImageView userpic = null;

		public ImageView v_star, v_control;
		public MyImageView v_pic;
		public ImageView error_sign;
		public TextView content = null;

		public ProgressBar progress = null;
		public TextView percent = null;

		public RelativeLayout receiverlayout = null;// 接收者ui
		public RoundCornerImageView receiveruserpic = null;
		public RelativeLayout receivercontentlayout = null;
		public RelativeLayout receivervpiclayout = null;
		public RelativeLayout receivervcontentlayout = null;
		public MyImageView receiver_v_pic;
		public ImageView receiver_v_star;
		public TextView receiver_content = null;

		public TextView ctime;
	}

	@SuppressWarnings("deprecation")
	protected void initData(final int position, ViewHolder holder)
	{
		// Both sides and the time label are hidden first because convertView may be a recycled row
		// that showed a different message.
		holder.publisherlayout.setVisibility(View.GONE);
		holder.receiverlayout.setVisibility(View.GONE);
		holder.ctime.setVisibility(View.GONE);

		final HashMap<String, Object> itemMap = datasArrayList.get(position);
		final String type = (String) itemMap.get("type");
		final String pubid = (String) itemMap.get("pubuid");
		final String desc = (String) itemMap.get("desc");
		final String pic = (String) itemMap.get("pic");
		final String picsize = (String) itemMap.get("picsize");
		String time = (String) itemMap.get("time");
		final String ctime = DateUtil.getTimeStr(time);

		// isSelf compares "pubuid" with CurrentUser.uid, so a null "pubuid" cannot reach this
		// point safely.
		if (isSelf(pubid))// 判断是否是发布者本人
		{
			holder.publisherlayout.setVisibility(View.VISIBLE);
			displayPublisherContent(itemMap, holder);
		}
		else
		{
			holder.receiverlayout.setVisibility(View.VISIBLE);
			displayReceiverContent(itemMap, holder);
		}
		// The time label marks the start of each run of messages by one author. For authors A, A,
		// B: row 0 has no previous row, so previewStr stays "" and the time shows; row 1 matches
		// row 0 and hides it; row 2 differs and shows it.
		final String currentStr = pubid;
		String previewStr = "";
		final HashMap<String, Object> premap;
		if (position - 1 >= 0)
		{
			premap = datasArrayList.get(position - 1);
		}
		else
		{
			premap = null;
		}
		if (premap != null)
		{
			previewStr = (String) premap.get("pubuid");
		}
		if (!previewStr.equals(currentStr))
		{
			holder.ctime.setVisibility(View.VISIBLE);
			holder.ctime.setText(ctime);
		}
		else
		{
			holder.ctime.setVisibility(View.GONE);
		}
		// isAdapter is true here, so image loading follows the list's isBusy and isInitState
		// checks instead of always loading.
		updataImageView(itemMap, holder, true);
	}

	/**
	 * 显示发布者本人的内容
	 */
	private void displayPublisherContent(final HashMap<String, Object> itemMap, final ViewHolder holder)
	{
		// All publisher sub-views start hidden, and only the ones matching the message type and
		// upload state are shown again below.
		holder.contentlayout.setVisibility(View.GONE);
		holder.vpiclayout.setVisibility(View.GONE);
		holder.progresslayout.setVisibility(View.GONE);
		holder.error_sign.setVisibility(View.GONE);

		final String type = (String) itemMap.get("type");
		final String desc = (String) itemMap.get("desc");
		final String succtype = (String) itemMap.get("pubsuctype");
		final String state = (String) itemMap.get("state");
		// "pubsuctype" equal to "2" is the value the pause button and stopTask write. It shows
		// error_sign, which also works as the retry button for both text and video.
		if (!TextUtils.isEmpty(succtype))
		{
			if (succtype.equals("2"))
			{
				holder.error_sign.setVisibility(View.VISIBLE);
			}
		}
		if ("text".equals(type))
		{
			holder.contentlayout.setVisibility(View.VISIBLE);
			holder.content.setText(desc);
			// A text retry resends desc through the activity and sets "pubsuctype" to "0", so a
			// later bind of this row no longer shows the error sign.
			holder.error_sign.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					((PrivateMessageContentActivity) context).doComitTextPrivateMessage(desc);
					itemMap.put("pubsuctype", "0");
					holder.error_sign.setVisibility(View.GONE);
				}
			});
		}
		else if ("video".equals(type))
		{
			holder.vpiclayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(succtype))
			{
				// The progress bar shows only while "pubsuctype" is "0" and "state" is present and
				// not "2"; a null "state" keeps it hidden.
				if (succtype.equals("0"))// 0上传中
				{
					if (state != null && !state.equals(String.valueOf(2)))
					{
						holder.progresslayout.setVisibility(View.VISIBLE);
					}
				}
			}
			// A video retry restarts the upload and updates this row's views at once, so the row
			// reflects the new state before any rebind.
			holder.error_sign.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					startTask(itemMap);
					itemMap.put("pubsuctype", "0");
					holder.error_sign.setVisibility(View.GONE);
					holder.progresslayout.setVisibility(View.VISIBLE);
				}
			});
			// Pause stops the upload and moves the row into the "2" state, so the error sign
			// reappears as a retry control.
			holder.v_control.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					stopTask(itemMap);
					holder.error_sign.setVisibility(View.VISIBLE);
					itemMap.put("pubsuctype", "2");
					holder.progresslayout.setVisibility(View.GONE);
				}
			});
			// The preview reads "conid" and "pubuid" from the map at click time and hands both to
			// ToolUtil.playPmVedio.
			holder.v_star.setOnClickListener(new View.OnClickListener()// 预览
					{
						@Override
						public void onClick(View v)
						{
							String pubid = (String) itemMap.get("pubuid");
							String vid = (String) itemMap.get("conid");
							ToolUtil.playPmVedio(context, vid, pubid);
						}
					});

		}
	}

	/**
	 * 显示接收者的内容
	 */
	private void displayReceiverContent(final HashMap<String, Object> itemMap, final ViewHolder holder)
	{
		// Received messages have no upload controls: text shows its desc, and video only gets a
		// play listener.
		holder.receivercontentlayout.setVisibility(View.GONE);
		holder.receivervpiclayout.setVisibility(View.GONE);
		final String type = (String) itemMap.get("type");
		final String pubid = (String) itemMap.get("pubuid");
		final String desc = (String) itemMap.get("desc");
		final String vid = (String) itemMap.get("conid");
		if ("text".equals(type))
		{
			holder.receivercontentlayout.setVisibility(View.VISIBLE);
			holder.receiver_content.setText(desc);
		}
		else if ("video".equals(type))
		{
			holder.receivervpiclayout.setVisibility(View.VISIBLE);
			holder.receiver_v_star.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ToolUtil.playPmVedio(context, vid, pubid);
				}
			});
		}
	}

	/**
	 * "pubsuctype" is written before the binder call. The activity's binder must already be set
	 * when the user taps, or this call fails.
	 */
	private void startTask(HashMap<String, Object> itemMap)
	{
		itemMap.put("pubsuctype", "0");
		((PrivateMessageContentActivity) context).binder.startUploadTask(itemMap);
	}

	/**
	 * Sets the same "2" state the pause listener writes, then asks the service to stop the task
	 * for this map.
	 */
	private void stopTask(HashMap<String, Object> itemMap)
	{
		itemMap.put("pubsuctype", "2");
		((PrivateMessageContentActivity) context).binder.stopUploadTask(itemMap);
	}

	/**
	 * 升级图像
	 */
	@SuppressWarnings("deprecation")
	public void updataImageView(HashMap<String, Object> itemMap, ViewHolder holder, boolean isAdapter)
	{
		// The author decides which avatar URL (CurrentUser.picUrl or oupic) and which views are
		// used. With isAdapter true, loads start only when isBusy() is false and isInitState() is
		// true; while busy, only a cached bitmap or a placeholder is set. With isAdapter false,
		// loads start unconditionally.
		Bitmap bp;
		Bitmap bm;
		String userpicUrl;
		String pic = (String) itemMap.get("pic");
		String picsize = (String) itemMap.get("picsize");
		String type = (String) itemMap.get("type");
		String pubid = (String) itemMap.get("pubuid");

		RoundCornerImageView userpic;
		MyImageView vpic;
		if (isSelf(pubid))
		{
			vpic = holder.v_pic;
			userpic = holder.userpic;
			userpicUrl = CurrentUser.picUrl;
		}
		else
		{
			userpicUrl = oupic;
			userpic = holder.receiveruserpic;
			vpic = holder.receiver_v_pic;
		}
		if (!TextUtils.isEmpty(userpicUrl))
		{
			bp = AsyncImageLoader.getImageCache(userpicUrl);
			if (isAdapter)
			{
				if (!isBusy())
				{
					if (isInitState())
					{
						// loadDrawable receives only the view, so the URL is set as the view's tag
						// before the call.
						userpic.setTag(userpicUrl);
						new AsyncImageLoader();
						AsyncImageLoader.loadDrawable(userpic);
					}
				}
				else
				{
					if (bp != null)
					{
						userpic.setImageBitmap(bp);
					}
					else
					{
						// While busy, a missing cache entry falls back to the default person icon,
						// so no network load starts during that pass.
						userpic.setImageResource(R.drawable.icon_person_default);
					}
				}
			}
			else
			{
				userpic.setTag(userpicUrl);
				new AsyncImageLoader();
				AsyncImageLoader.loadDrawable(userpic);
			}
		}
		else
		{
			userpic.setImageResource(R.drawable.icon_person_default);
		}
		if (vpic != null)
		{
			if (type != null)
			{
				if (type.equals("video"))
				{
					// Only video rows get a thumbnail. A "pic" starting with "http" is loaded
					// asynchronously, and any other value is decoded directly as a local file
					// path.
					if (!TextUtils.isEmpty(pic))
					{
						bm = BmpCache.getInstance().getCacheBitmap(pic);
						if (isAdapter)
						{
							if (!isBusy())
							{
								if (pic.startsWith("http"))
								{
									if (isInitState())
									{
										vpic.setTag(pic);
										// The view gets its tag and a placeholder sized from
										// "picsize" before the async task is queued with the view
										// as its target.
										vpic.setDefaultBitmap(picsize);
										LoadTimeLineCacheImageTask image = new LoadTimeLineCacheImageTask(context);
										AsynTaskManager.getInstance().execute(image, vpic);
									}
								}
								else
								{
									bp = BitmapUtil.getFileBitmap(pic);
									vpic.setImageBitmap(bp);
								}

							}
							else
							{
								// While busy, the thumbnail comes from BmpCache or falls back to
								// the "picsize" placeholder, so no task is queued.
								if (bm != null)
								{
									vpic.setImageBitmap(bm);
								}
								else
								{
									vpic.setDefaultBitmap(picsize);
								}
							}
						}
						else
						{
							if (pic.startsWith("http"))
							{
								vpic.setTag(pic);
								LoadTimeLineCacheImageTask image = new LoadTimeLineCacheImageTask(context);
								AsynTaskManager.getInstance().execute(image, vpic);
							}
							else
							{
								bp = BitmapUtil.getFileBitmap(pic);
								vpic.setImageBitmap(bp);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * pubid must not be null, because equals is called on it; rows authored by the current user
	 * return true.
	 */
	private boolean isSelf(String pubid)
	{
		return pubid.equals(CurrentUser.uid);
	}
}
