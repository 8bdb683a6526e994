/*
 * Lets a new user pick a portrait from the camera or gallery and enter a nickname, then submits
 * them through the loading base class. On each resume, getBundleValue reads the intent extras and
 * picks one of two modes, stored in isLetvSend. When ISLETVUSER is true, submit sends nick, mail,
 * uid, token and an optional saved portrait path to "user/perfect"; on success it stores login
 * info, fills CurrentUser and opens the feed. Otherwise only nick goes to "user/name", and on
 * success the bitmap and nick are passed on to the username registration screen. getDataParams,
 * getUrl and loadingDataSucess all branch on isLetvSend, so the top-right tap that starts
 * asynLoadingData relies on onResume having set it.
 */
package com.letv.star.activities.begin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.activities.timeline.FeedsActivity;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ActivityUtil;
import com.letv.star.util.BitmapUtil;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.ToolUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登陆页面昵称设置界面
 */
public class BeginRegistNickNameActivity extends BaseLoadingActivity implements View.OnClickListener{


	// 照相
	private static final int REQUEST_CODE_PHOTO_PICKER = 1;
	
	/**
	 * A RESULT_OK returned under this request code closes this screen in onActivityResult.
	 */
	private static final int REQUEST_NAVIGATION_USERNAME_REGIST = 2;
	// 头像
	private ImageView imgHead = null;
	// 昵称
	private EditText editName = null;
	// 弹出框
	private Dialog dialog = null;
	/**
	 * Holds the untrimmed nickname captured by getDataParams, which is forwarded as the "nick"
	 * extra in the non-ISLETVUSER branch.
	 */
	private String name = null;
	// 头像bitmap
	private Bitmap mPortraitBitmap = null;
	// 乐视tuid
	private String letvTuid = null;
    /**
     * Set from the ISLETVUSER extra and used only to choose isLetvSend and the top-right icon.
     */
    private boolean isLetv;
	// 邮箱
	private String mail = null;

	// 是否是LETV页面的帐号设置
	private boolean isLetvSend = false;

	
	/**
	 * The content view is set before init(), because init looks up imgHead and editName inside
	 * that layout.
	 */
	@Override
	protected void initView() {
		super.initView();
		setTopTitle(R.string.register);
		setBaseContentView(R.layout.begin_pilot_regist);
		init();
		hideTopRight(false);
	}


	/**
	 * @describe TODO(本页面头像和昵称内容初始化)
	 * @return void
	 */
	private void init() {
		imgHead = (ImageView) findViewById(R.id.imgHead);
		editName = (EditText) findViewById(R.id.editName);
		imgHead.setOnClickListener(this);
	}

	
	/**
	 * Extras are read on every resume, so the mode flags and the top-right button follow the
	 * current intent whenever the screen returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBundleValue();
	}
	
	/**
	 * @describe TODO(获得传过来的数据)
	 * @return void
	 */
	protected void getBundleValue() {
		Bundle bundle =getIntent().getExtras();
        // With no extras, this is ordinary registration: it shows the "next" icon and submits only
        // the nickname.
        if(bundle==null)
       {
    	   this.setTopRightDrawable(R.drawable.tab_next_selector);
    	   this.setTopRightTextLength(38, 26);
    	   isLetvSend=false;
       }
     else
      {
    	   // getBoolean returns false for a missing key, so a bundle without ISLETVUSER behaves
    	   // like having no bundle.
    	   isLetv=bundle.getBoolean("ISLETVUSER");
    	   if(isLetv){
    		   this.setTopRightDrawable(R.drawable.comit_selector);
    	     mail=bundle.getString("mail");
    	     letvTuid=bundle.getString("tuid");
    	     isLetvSend=true;
    	   }
    	   else{
    		   this.setTopRightDrawable(R.drawable.tab_next_selector);
        	   this.setTopRightTextLength(38, 26);
        	   isLetvSend=false;
    	   }
       }
	}

	/**
	 *  对话框，选择照相或者图库
	 *
	 *
	 */
	private void ImageDialog() {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.logindialog, null);
		Button btnPhoto = (Button) view.findViewById(R.id.btnPhoto);
		Button btnCamera = (Button) view.findViewById(R.id.btnCamera);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		// The dialog is kept in a field so the button listener can dismiss it; each tap on imgHead
		// builds a new one and overwrites the field.
		dialog = new AlertDialog.Builder(this).setTitle("选择获取图片方式").setView(view)
				.create();
		btnPhoto.setOnClickListener(ButtonClickListener);
		btnCamera.setOnClickListener(ButtonClickListener);
		btnCancel.setOnClickListener(ButtonClickListener);
		dialog.show();
	}

	/**
	 *  拍照
	 *
	 *
	 */
	private void doTakePhoto() {
		// No output URI is supplied, so the result comes back either as the "data" extra or
		// through the file fallback in onActivityResult.
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(photoIntent, REQUEST_CODE_PHOTO_PICKER);
	}

	/**
	 *  保存头像Bitmap并返回其文件路径
	 *
	 * @return
	 */
	public String setImage() {
		// An empty string means "no portrait"; getDataParams checks it with TextUtils.isEmpty and
		// leaves out "pic".
		String iconPath = "";
		if (mPortraitBitmap != null) {
			// A fixed base name is used, so each submission overwrites the same file; the returned
			// path joins getIconPath, that name and ".jpg".
			ImageUtil.saveBitmap(mPortraitBitmap, "begin_head");
			iconPath = ImageUtil.getIconPath() + "begin_head" + ".jpg";
		}
		return iconPath;
	}

	/**
	 *  从图库获取
	 *
	 *
	 */
	private void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);

		intent.setType("image/*");
		// These extras ask the picker for a square 300x300 crop returned inline as "data"; pickers
		// that ignore them are covered by the URI fallback.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// It shares the camera's request code, so both sources go through the same handling in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER);
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.imgHead:
			// 选择照相或者图库
			ImageDialog();
			break;

		default:
			break;
		}
		// Every click is also passed to the base class after the local switch.
		super.onClick(v);
	}
	// 按钮监听器  展示图片选择器
	protected View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.btnCancel:
				dialog.dismiss();
				break;
			case R.id.btnPhoto:
				// 打开手机图库
				doPickPhotoFromGallery();
				dialog.dismiss();
				break;
			case R.id.btnCamera:
				// 打开照相机
				doTakePhoto();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_PICKER:
			if (resultCode == RESULT_OK) {
				// The bitmap carried in the result extras is tried first.
				mPortraitBitmap = data != null ? data.getParcelableExtra("data") : null;
				if (mPortraitBitmap == null) { // 有些机型data中不能包含可用的Bitmap数据，所以增加了临时缓存文件中取图片
					Uri uri;
					if (data != null) {
						uri = data.getData();
						// With neither a bitmap nor a URI, the image is loaded from the file at
						// ActivityUtil.UPLOAD_FILENPATH.
						if (uri == null) {
							File imageFile = new File(ActivityUtil.UPLOAD_FILENPATH);
							uri = Uri.fromFile(imageFile);
						}
					} else {
						File imageFile = new File(ActivityUtil.UPLOAD_FILENPATH);
						uri = Uri.fromFile(imageFile);
					}
					if (uri != null) {
						mPortraitBitmap = getSaveBitmap(uri);
					}
				}
				if (mPortraitBitmap != null) {
					int bpWidth = mPortraitBitmap.getWidth();
					int bpHeigh = mPortraitBitmap.getHeight();
					// The image is downscaled only when both sides exceed 102, and the aspect
					// ratio is not kept: 300x300 and 500x300 both become 102x102, while 300x90
					// stays as it is.
					if (bpWidth > 102 && bpHeigh > 102) {
						mPortraitBitmap = Bitmap.createScaledBitmap(
								mPortraitBitmap, 102, 102, true);
					}
					imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgHead.setScaleType(ImageView.ScaleType.FIT_XY);
					imgHead.setImageBitmap(mPortraitBitmap);
				}
			}
			break;
			
		case REQUEST_NAVIGATION_USERNAME_REGIST:
			if(requestCode == REQUEST_NAVIGATION_USERNAME_REGIST && resultCode == RESULT_OK){
			    this.finish();	
			}
			break;
		default:
			break;
		}
	}

	/**
	 *  得到UserName
	 *
	 * @return
	 */
	protected String getNickName() {
		// The nickname is trimmed here but not in getDataParams, so validation ignores outer
		// spaces while the submitted nick keeps them.
		String userName = editName.getText().toString().trim();
		return userName;
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		name = editName.getText().toString();
		ArrayList<NameValuePair> valuePairs;
		if (isLetvSend) {
			valuePairs = new ArrayList<NameValuePair>();
			// Only this branch writes the portrait to a file; the other branch forwards the Bitmap
			// itself in the intent from loadingDataSucess.
			String iconPath = setImage();
			// 昵称
			valuePairs.add(new BasicNameValuePair("nick", name));
			// 乐视登录用户Email
			valuePairs.add(new BasicNameValuePair("mail", mail));
			valuePairs.add(new BasicNameValuePair("type", "sina"));
			// 乐视用户ID
			valuePairs.add(new BasicNameValuePair("uid", letvTuid));
			// The "pic" pair is added only when a portrait was chosen and saved.
			if (!TextUtils.isEmpty(iconPath)) {
				// 头像地址
				valuePairs.add(new BasicNameValuePair("pic", iconPath));
			}
			// 当前用户的登陆token
			valuePairs.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		} else {
			valuePairs = new ArrayList<NameValuePair>();
			// 昵称
			valuePairs.add(new BasicNameValuePair("nick", name));
		}
		return valuePairs;
	}
	
	

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public String getUrl() {
		String url;
		if (isLetvSend) {
			url = Url.getUrl("https://mobile.api.example/index.php?r=", "user/perfect");
		} else {
			url = Url.getUrl("https://mobile.api.example/index.php?r=", "user/name");
		}
		return url;
	}
	
	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
		// The top-left button opens BeginLoginHomeActivity directly and finishes, instead of
		// relying on the back stack.
		Intent intent = new Intent(this,BeginLoginHomeActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onclickToRight() {
		super.onclickToRight();
		//昵称不能为空
		if(!ToolUtil.hasText(getNickName()) || ToolUtil.getWordCount(getNickName()) < 4){
			ToolUtil.showToast(this, getString(R.string.input_nickname_error));
			return;
		}
		if (ToolUtil.getWordCount(getNickName()) > 32) {
			ToolUtil.showToast(BeginRegistNickNameActivity.this, getString(R.string.input_nickname_length));
			return;
		}
		// The soft keyboard is hidden before the request starts, so it does not cover the loading
		// state.
		CommentUtil.hideSoftInput(this);
		asynLoadingData();
	}
	@Override
	public void loadingDataSucess(HashMap<String, Object> result) {
		super.loadingDataSucess(result);
		if (isLetvSend) {
			// The "single" entry is expected to be a string map of account fields; its "pic" and
			// "uid" values fill the preferences and CurrentUser.
			HashMap<String, String> iteMap = (HashMap<String, String>) result
					.get("single");
			// If "single" is missing, the user is sent to BeginLoginActivity and the method
			// returns before finish(), so this screen stays in the back stack.
			if (iteMap == null) {
				Intent intent = new Intent(BeginRegistNickNameActivity.this,
						BeginLoginActivity.class);
				startActivity(intent);
				return;
			}
			PreferenceUtil.setLoginSucessLetvAuthorInfo(BeginRegistNickNameActivity.this,iteMap);
			HashMap<String, String> loginIteMap = new HashMap<String, String>();
			loginIteMap.put("LOGIN_NICKNAME", editName.getText().toString());
			loginIteMap.put("LOGIN_PIC", iteMap.get("pic"));
			PreferenceUtil.setLoginInputInfo(BeginRegistNickNameActivity.this,loginIteMap);
			CurrentUser.nickName = editName.getText().toString();
			CurrentUser.picUrl = iteMap.get("pic");
			CurrentUser.uid = iteMap.get("uid");
			Intent intent = new Intent(BeginRegistNickNameActivity.this, FeedsActivity.class);
			startActivity(intent);
		}else {
			Intent intent = new Intent(BeginRegistNickNameActivity.this,
					BeginRegistUserNameActivity.class);
			intent.putExtra("pic", mPortraitBitmap);
			intent.putExtra("nick", name);
			startActivity(intent);
		}
		// Both success paths finish this screen once the next activity has been started.
		finish();
	}
	private Bitmap getSaveBitmap(Uri uri) {
		boolean isIMPhoto = false;
		Bitmap bitmap = null;
		int picOrientation = 0;
		// A URI starting with "file" has its EXIF orientation read from the path; any other URI is
		// queried and the "orientation" column of the first row is read.
		if (uri.toString().indexOf("file") == 0) {
			picOrientation = BitmapUtil.getExifOrientation(uri.getPath());
		} else {
			Cursor cursor = managedQuery(uri, null, null, null, null);
			if (cursor != null) startManagingCursor(cursor);
			if (cursor != null && cursor.moveToNext()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
				// "orientation" column.
				picOrientation = cursor.getInt(cursor
						.getColumnIndexOrThrow("orientation"));
			}
		}

		if (!isIMPhoto) {
			String path = uri.toString();
			// The EXIF orientation is logged only for diagnostics; the value used for rotation is
			// picOrientation.
			LogUtil.log("picOrientation:"
					+ BitmapUtil.getExifOrientation(uri.getPath())
					+ "  -----------------------------------");
			if (path != null) {
				bitmap = UploadUtil.getGalleryImage(this, uri);
				// The decoded image is rotated upright by the orientation found above, given in
				// degrees.
				bitmap = rotateImage(bitmap, picOrientation);
			}
		}
		return bitmap;
	}

	private Bitmap rotateImage(Bitmap bitmap, int degree) {
		// A degree of 0 returns the same bitmap; otherwise a new rotated copy is made, so 90 turns
		// a 300x200 image into 200x300.
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);

			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap = resizedBitmap;
		}
		return bitmap;
	}
}
