/*
 * Looks for a location fix off the main thread and reports it to a handler: message 1107 carries
 * the Location, and 1106 means GPS is off or no location was returned.
 */
package com.letv.star.activities.cameras.upload;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.star.util.LocationUtil;

public class LoadAddressTasker extends AsyncTask<Void, Void, Boolean> {
	private Handler handler;
	private Context context;
	public LoadAddressTasker(Context context, Handler handler){
		this.handler = handler;
		this.context = context;
		}
@Override
protected Boolean doInBackground(Void... params) {
	Boolean b = false;
	// When GPS is off the location lookup is skipped entirely; the returned Boolean matches which
	// message was sent.
	if(!LocationUtil.isOpenGps(context)){
		handler.sendEmptyMessage(1106);
		b = false;
	}else {
		Location location = LocationUtil.getLocation();
		Message msg = new Message();
		if(location ==null){
			handler.sendEmptyMessage(1106);
			b = false;
		}else {
			msg.what = 1107;
			msg.obj = location;
			handler.sendMessage(msg);
			b = true;
		}
	}
	return b;
}
}
