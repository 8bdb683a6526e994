/*
 * Static helpers for the media upload flow. They read a picked video or image row from a content
 * URI, make a video thumbnail or a scaled gallery bitmap, and convert between Location, GeoPoint
 * and a reverse-geocoded Address. They also build the form fields for the content-create POST and
 * add a finished upload to the application's video feed. The class keeps no state of its own; it
 * reads the session fields on CurrentUser and hands network work to AsyncPostRunner with a JSON
 * parser.
 */
package com.letv.star.activities.cameras.upload;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.star.LetvApplication;
import com.letv.star.domain.UploadInfo;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4CommImpl;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.BitmapUtil;
import com.letv.star.util.DateUtil;
import com.letv.star.util.FileUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.PreferencesUtil;
import com.letv.star.util.ToolUtil;
import com.sydedex.mapapi.GeoPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadUtil {
	
	
	
	 /**
     * 填充视频上传信息（路径、缩略图、大小、文件名、时间）
     * @param ctx 
     * @param uri
     * @param info 
     */
    public static void buildVideoUploadInfo(Activity ctx , Uri uri , UploadInfo info) {
    	// Only the first row of the managed cursor is read; if the query returns null, info is
    	// left untouched.
    	Cursor cur = ctx.managedQuery(uri, null, null, null, null);
		if (cur != null) {
			ctx.startManagingCursor(cur);
			if (cur.moveToNext()) {
				// The DATA column holds the file path, which feeds the thumbnail, the name and the
				// upload path; getColumnIndexOrThrow throws if the column is absent.
				String url = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				info.setUrlPath(url);
				// The bitmap may be null, because createVideoThumbnail swallows failures.
				Bitmap bmp = createVideoThumbnail(url);
				info.setBitmap(bmp);
				long size = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				info.setTotalSize(size);
				LogUtil.log("size--------------", size + "size$-----");
				// The upload name is the MD5 of the path plus the path's extension, e.g.
				// "/sdcard/a.mp4" becomes "<md5 of path>.mp4".
				String name = ToolUtil.toMd5(url);
				name = name + url.substring(url.lastIndexOf("."));
				info.setName(name);
		        // The stored time is when this info was built, not when the video was recorded.
		        Date date = new Date();
		        String strDate = DateUtil.formatDateTime(date);
		        info.setTime(strDate);
		}
     }
    }
    
    /**
     * Returns a scaled bitmap of the picked image. A URI whose string starts with "file" is read
     * directly from its path; any other URI is resolved through a content query. Returns null when
     * no row or size was found.
     */
    public static Bitmap getGalleryImage(Activity ctx, Uri uri) {
		Bitmap bitmap = null;
		String url = null;
		String fileSize = "0";
		if (uri.toString().indexOf("file") == 0) {
			url = uri.getPath();
			fileSize = FileUtil.getFileSize(uri.getPath()) + "";
		} else {
			Cursor cur = ctx.managedQuery(uri, null, null, null, null);
			if (cur != null) ctx.startManagingCursor(cur);
			if (cur != null && cur.moveToNext()) {
				url = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				fileSize = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
				// realSize is only logged and plays no part in the result.
				String realSize = FileUtil.getFileSize(url) + "";
				LogUtil.log("url--------------", String.valueOf(url));
				LogUtil.log("size--------------", fileSize + " fileSize:" + realSize);
			}
		}
		// fileSize stays "0" when nothing was read, and then decoding is skipped.
		if (uri != null && !fileSize.equals("0")) {
			bitmap = BitmapUtil.getScalFileBitmap(url, fileSize);
		}
		return bitmap;
	}
    
    /**
     * Makes a MINI_KIND frame thumbnail of the video at url. Any runtime failure is swallowed and
     * gives null.
     */
    public static Bitmap createVideoThumbnail(String url) {
		Bitmap bitmap = null;
     	try {
     		ThumbnailUtils thumbnailUtils = new ThumbnailUtils();
     		bitmap  = thumbnailUtils.createVideoThumbnail(url, Video.Thumbnails.MINI_KIND);
	     }catch(IllegalArgumentException ex){
	    	  
	      }catch(RuntimeException ex){
	      }
	      return bitmap;
	}
    
    /**
     * Converts degrees to integer micro-degrees, truncating toward zero, e.g. latitude 39.9042
     * becomes 39904200. A null location gives null.
     */
    public static GeoPoint getGeoByLocation(Location location){
   		GeoPoint geoPoint = null;
   		try{
   			if(location != null){
   				double geoLatitude = location.getLatitude()*1E6;
   				double geoLongitude = location.getLongitude()*1E6;
   	   			geoPoint = new GeoPoint((int)geoLatitude, (int)geoLongitude);
   			}
   		}catch(Exception ex){
   			ex.printStackTrace();
   		}
   		return geoPoint;
    }
   
    /**
     * Reverse-geocodes gp by dividing its micro-degrees back into degrees and asking Geocoder,
     * with Locale.CHINA, for at most one match. Returns null when gp is null, no match is found,
     * or the lookup throws, for example IOException when the geocoding service is unavailable.
     */
    public static Address getAddressbyGeoPoint(Context cntext,GeoPoint gp){
   		Address result = null;
   		try{
   			 if (gp != null) {
   				 Geocoder gc = new Geocoder(cntext, Locale.CHINA);
   				 double geoLatitude = gp.getLatitudeE6()/1E6;
   				 double geoLongitude = gp.getLongitudeE6()/1E6;
   				 List<Address> lstAddress = gc.getFromLocation(geoLatitude,geoLongitude, 1);
   				 if (lstAddress.size() > 0) {
   					 result = lstAddress.get(0);
   				 }
   			}
   		}catch(Exception ex){
   			ex.printStackTrace();
   		}
   		return result;
    }
   
    /**
     * Builds the POST fields for creating a content item from the info map and sends them
     * asynchronously; listener receives the parsed result. The user id, nickname and token come
     * from CurrentUser. Fields that depend on info: "pic" only for type "1" or "2"; fuploadid and
     * direction only for type "1"; the share fields only when share is "1".
     */
    public static void doUploadInfo(Context context ,HashMap<String, Object> info ,AsyncPostRunner.RequestListener listener){
   		String url = Url.getUrl("https://mobile.api.example/index.php?r=", "content/create");
        String album = (String)info.get("type");
        String video = (String)info.get("pic");//上传的文件
        String radio = (String)info.get("share");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", CurrentUser.uid));
        params.add(new BasicNameValuePair("nick", CurrentUser.nickName));
        // A missing "with" value is sent as an empty string rather than null.
        String withUid = (String)info.get("with") == null ? "" : (String)info.get("with");
        params.add(new BasicNameValuePair("with",withUid));
		params.add(new BasicNameValuePair("type", (String)info.get("type")));
        params.add(new BasicNameValuePair("fname", (String)info.get("fname")));
        String desc = ToolUtil.dealText((String)info.get("desc"));
        params.add(new BasicNameValuePair("desc", desc));
        if("2".equals(album)||"1".equals(album)){
        	params.add(new BasicNameValuePair("pic", video));
        }
        params.add(new BasicNameValuePair("loc", (String)info.get("loc")));
        params.add(new BasicNameValuePair("lat", (String)info.get("lat")));
        params.add(new BasicNameValuePair("lon", (String)info.get("lon")));
        params.add(new BasicNameValuePair("link", (String)info.get("LINK")));
        params.add(new BasicNameValuePair("oauth_token",CurrentUser.token));
        if(album.equals("1")){
        	String uploadid=(String) info.get("fuploadid");
        	LogUtil.log("UploadUtil",uploadid+"&&uploadid");
        	params.add(new BasicNameValuePair("fuploadid",(String)info.get("fuploadid")));
        	// The string concatenation turns an Integer such as 90 into "90"; a missing direction
        	// is sent as "0".
        	String direction = "" + (info.get("direction")==null?0:info.get("direction"));
        	LogUtil.log("UploadUtil",direction+"&&RotateAngle");
            params.add(new BasicNameValuePair("direction",direction));
        }
        params.add(new BasicNameValuePair("album",(String)info.get("album")));
        if (radio!=null&&radio.equals("1")) {
        	// sina_oauth is sent as "<sina user id>,<third-party token>", both read from
        	// preferences.
        	StringBuffer buffer=new StringBuffer();
        	
        	buffer.append(PreferencesUtil.getValueString(context, PreferencesUtil.SINA_USER_ID));
        	buffer.append(",");
        	buffer.append(PreferencesUtil.getValueString(context, PreferencesUtil.THIRD_TOKEN));
        	params.add(new BasicNameValuePair("sina_oauth",buffer.toString()));
        	params.add(new BasicNameValuePair("share",radio));
       	}
        AsyncPostRunner runner = new AsyncPostRunner();
        runner.request(context, url, params, listener, new AnalyzeJson4CommImpl());
   }
		   
		   
   /**
    * 个人上传视频成功，添加新上传视频的记录
    * @param map
    * @param uploadInfo
    */
   public static  void addNewVideoFeeds(HashMap<String, Object> map ,HashMap<String, Object> uploadInfo ){
   	// Copies the upload's fields into map under the feed's key names (type becomes cat). It stamps
   	// the current user as both uid and ouid, then hands the same map to the application's feed
   	// list. map is changed in place.
   	map.put("url",(String)uploadInfo.get("url"));
   	map.put("cat",uploadInfo.get("type"));
   	map.put("uid", CurrentUser.uid);
   	map.put("oupic",CurrentUser.picUrl);
   	map.put("ouid", CurrentUser.uid);
   	map.put("loc", uploadInfo.get("loc"));
   	map.put("lon", uploadInfo.get("lon"));
   	map.put("lat", uploadInfo.get("lat"));
   	map.put("desc", uploadInfo.get("desc"));
   	map.put("ounick",CurrentUser.nickName);
   	LetvApplication.getContext().addVideofeed(map);
}
   
   
}
