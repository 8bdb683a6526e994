/*
 * Lists users by nickname and opens PersonInfoActivity for the tapped user, passing the user id as
 * the "ouid" extra. Rows reuse a holder kept as the view's tag.
 */
package com.letv.star.activities.timeline.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;

import java.util.HashMap;

public class WithItemAdapter extends BaseListAdapter {


	public WithItemAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WithItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.with_list_item, null);
			holder = new WithItemHolder();
			holder.username = (TextView) convertView
					.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (WithItemHolder) convertView.getTag();
		}
		initData(position,holder);
		return convertView;
	}
	
	private void initData(int position,WithItemHolder holder){
		HashMap<String, Object> with=datasArrayList.get(position);
		// toString() throws NullPointerException if nick or userid is missing; both are final so
		// the click listener created below can capture them.
		final String name=with.get("nick").toString();
		final String ouid=with.get("userid").toString();
		holder.username.setText(name);
		// Tapping the name opens that user's profile
		holder.username.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,PersonInfoActivity.class);
				intent.putExtra("ouid", ouid);
				context.startActivity(intent);
			}
			
		});
	}

	public class WithItemHolder {
		TextView username;
	}
}
