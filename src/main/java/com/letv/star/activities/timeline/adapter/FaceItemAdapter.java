/*
 * Binds each comment map into a face row: CommentUtil draws the face from the content, and the
 * avatar comes either from a local file path or from a remote URL. getView reuses the tag-stored
 * holder, and initData picks the avatar source from the picture string.
 */
package com.letv.star.activities.timeline.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.custom.view.RoundCornerImageView;
import com.letv.star.util.AsyncImageLoader;
import com.letv.star.util.BitmapUtil;

import java.util.HashMap;

public class FaceItemAdapter extends BaseListAdapter {
	public FaceItemAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView,
			ViewGroup parent) {
		FaceHolder holder = null;
		if (convertView == null) {
			holder = new FaceHolder();
			convertView = inflater.inflate(R.layout.face_list_item, null);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.userPic = (RoundCornerImageView) convertView
					.findViewById(R.id.com_user_pic);
			convertView.setTag(holder);
		} else {
			holder = (FaceHolder) convertView.getTag();
		}
		initData(position, holder);
		return convertView;
	}

	public class FaceHolder {
		public ImageView face;
		public RoundCornerImageView userPic;
	}
	
	private void initData(int position,FaceHolder holder){
		HashMap<String, Object> facemap = datasArrayList
				.get(position);
		String content=(String) facemap.get("cont");
		String tlid=(String) facemap.get("tlid");
		String ouid=(String) facemap.get("ouid");
		String img=(String) facemap.get("oupic");
		// Registered on every bind so a recycled row gets this row's ouid.
		CommentUtil.registerMyPersionalPageListener(context, holder.userPic, ouid);
		// Non-http pictures are local files
		if (img==null||!img.startsWith("http")) {
			CommentUtil.displayFacepic(holder.face, content,context);
			Bitmap bm=BitmapUtil.getFileBitmap(img);
			if(bm!=null){
				holder.userPic.setImageBitmap(bm);
			}else{
				holder.userPic.setImageResource(R.drawable.icon_person_default);
			}
		}else{
			// A remote picture is loaded only when the list is idle and in its init state.
			// Otherwise the face is set and the avatar shows the default picture.
			CommentUtil.displayFacepic(holder.face, content,context);
			// This check is stricter than in CommItemAdapter, which requires only a non-busy list;
			// either failing case shows the default avatar rather than the previous row's image.
			if (!isBusy() && isInitState()) {
				holder.userPic.setTag(img);
					AsyncImageLoader loader=new AsyncImageLoader();
					loader.loadDrawable(holder.userPic);
			} else {
				holder.userPic.setImageResource(R.drawable.icon_person_default);
			}
		}
	}
}
