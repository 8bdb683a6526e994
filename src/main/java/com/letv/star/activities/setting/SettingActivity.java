/*
 * Shows and edits the signed-in user's settings: nickname, avatar, phone number, Weibo binding and
 * eleven push-notification toggles. At start it fills the views from stored login info and the
 * stored page configuration, then two PushInfoSwitch requests fetch server-side switch states and
 * setPushInfo applies and saves them. User edits go out as requests whose endpoint and parameters
 * come from getUrl and getDataParams, chosen by the flags isModifyInfoType and isEditOrPhoto;
 * loadingDataSucess then posts a matching message to the local handler. Weibo bind checks and
 * unbinding run on plain threads and report back through handler messages.
 */
package com.letv.star.activities.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.letv.oauthor.AsyncPostRunner;
import com.letv.oauthor.bean.AuthorException;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.activities.socialcircle.EditUserNameActivity;
import com.letv.star.activities.socialcircle.PhoneConfirmationActivity;
import com.letv.star.activities.socialcircle.WeiboConfirmActivity;
import com.letv.star.cache.LoadCacheImageTask;
import com.letv.star.containers.taskmanager.AsynTaskManager;
import com.letv.star.domain.SetPageConfigure;
import com.letv.star.network.NetworkUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4BaseImpl;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4PushSetInfo;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.ActionCallback;
import com.letv.star.util.ActivityUtil;
import com.letv.star.util.BitmapUtil;
import com.letv.star.util.GetThirdInfoTask;
import com.letv.star.util.ImageUtil;
import com.letv.star.util.LogUtil;
import com.letv.star.util.PreferencesUtil;
import com.letv.star.util.ToolUtil;
import com.letv.star.util.files.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SettingActivity extends BaseLoadingActivity {
	/**
	 * Server parameter name for the switch request, set by ToggleButtonListener; it stays null for
	 * toggles that have no server key.
	 */
	private String infoType;
	private EditText edtName = null;
	private ImageView imgHead = null;
	private TextView txtModifyPhoto = null;
	private TextView txtPhoneCode = null;
	private TextView txtWeibo = null;
	private TextView txtWeiboset = null;
	private ImageView imgWeiboArrow = null;

	private TextView txtEditOrSave = null;

	private TextView txtEditPhoneCode = null;

	private ToggleButton tlOtherAttention = null;
	private ToggleButton tlOAw = null;
	private ToggleButton tlReceiveComment = null;
	private ToggleButton tlRCw = null;
	private ToggleButton tlReceiveRevert = null;
	private ToggleButton tlRRw = null;
	private ToggleButton tlOtherMention = null;
	private ToggleButton tlOMw = null;
	private ToggleButton tlFriend = null;
	private ToggleButton tlFw = null;
	private ToggleButton rel = null;

	private ActionCallback<String, Boolean> actionCallback = null;
	
	/**
	 * Set to true when the name editor is opened and to false once a photo is picked;
	 * getDataParams uses it to send either "nick" or "pic".
	 */
	private boolean isEditOrPhoto = true; // true 是编辑，false 头像
	private boolean isModifyInfoType = false; // 是否修改设置信息
	/**
	 * ToggleButtonListener returns at once while this is set, so setting toggles from server data
	 * sends no requests.
	 */
	private boolean isApplyingPushInfo = false; // 是否正在应用服务器推送配置
	/**
	 * Either "1" or "0", sent as the value of infoType in a switch request.
	 */
	private String infoScale = "0";

	/**
	 * Message codes for the local handler, posted by loadingDataSucess after each kind of request.
	 */
	private static final int H_EDIT = 0x21;
	private static final int H_PHOTO = 0x37;

	private static final int H_INFOTYPEMODY = 0x59;

	/**
	 * Avatar picked or taken by the user, scaled down in onActivityResult and written to disk by
	 * setImage.
	 */
	private Bitmap mPortraitBitmap = null;

	/**
	 * Photo-source dialog from ImageDialog, kept so the click listener can dismiss it from any of
	 * its three buttons.
	 */
	private Dialog dialog = null;
	/**
	 * Nickname read in initLoginRecord; judgeNickName compares new input against it.
	 */
	private String nickName = null;

	/**
	 * Sent as the "mark" extra to PhoneConfirmationActivity; it is an extra value, not a request
	 * code, so sharing a value with REQUEST_EDIT_USER_NAME does not clash.
	 */
	public static final int IS_ALTER_PHONECODE = 0x3;

	/**
	 * Each instance loads one group of settings from the server; both are created only once, in
	 * setData.
	 */
	private PushInfoSwitch mPushInfoSwitch = null;
	private PushInfoSwitch relInfoSwitch = null;
	/**
	 * The camera and gallery both use this code, so one branch in onActivityResult handles either
	 * source.
	 */
	private static final int REQUEST_CODE_PHOTO_PICKER = 0x1;
	private static final int REQUEST_NAVIGATION_USERNAME_REGIST = 0x2;

	private static final int REQUEST_EDIT_USER_NAME = 0x3;

	@Override
	protected void initView() {
		// The content view must be set before init, because init looks up every view by id.
		super.initView();
		setTopTitle(R.string.settile);
		setBaseContentView(R.layout.setting);
		init();
		navigationLinearLayout.setVisibility(View.GONE);
		isShowUnLineMsgCount = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// actionCallback is built in setData during view setup, so the bind check waits until the
		// views exist; it runs on every start, which refreshes the Weibo row after returning from
		// WeiboConfirmActivity.
		if (actionCallback != null)
			checkBindWeibo();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reads the "phone" extra from the intent this activity holds, so a number passed there
		// replaces the shown one when the screen comes back.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String number = bundle.getString("phone");
			if (number != null) {
				txtPhoneCode.setText(number);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		edtName = (EditText) findViewById(R.id.edtName);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		txtEditOrSave = (TextView) findViewById(R.id.txtEditOrSave);
		txtModifyPhoto = (TextView) findViewById(R.id.txtModifyPhoto);
		txtPhoneCode = (TextView) findViewById(R.id.txtPhoneCode);
		txtEditPhoneCode = (TextView) findViewById(R.id.txtEditPhoneCode);
		txtWeibo = (TextView) findViewById(R.id.txtWeibo);
		txtWeiboset = (TextView) findViewById(R.id.txtWeiboset);
		imgWeiboArrow = (ImageView) findViewById(R.id.imgWeiboArrow);

		tlOtherAttention = (ToggleButton) findViewById(R.id.tlOtherAttention);
		tlOAw = (ToggleButton) findViewById(R.id.tlOAw);
		tlReceiveComment = (ToggleButton) findViewById(R.id.tlReceiveComment);
		tlRCw = (ToggleButton) findViewById(R.id.tlRCw);
		tlReceiveRevert = (ToggleButton) findViewById(R.id.tlReceiveRevert);
		tlRRw = (ToggleButton) findViewById(R.id.tlRRw);
		tlOtherMention = (ToggleButton) findViewById(R.id.tlOtherMention);
		tlOMw = (ToggleButton) findViewById(R.id.tlOMw);
		tlFriend = (ToggleButton) findViewById(R.id.tlFriend);
		tlFw = (ToggleButton) findViewById(R.id.tlFw);
		rel = (ToggleButton) findViewById(R.id.rel_bt);
		setAttrs();
		// For login type 1 the Weibo action text is hidden; INVISIBLE keeps its space in the
		// layout, unlike GONE.
		if (CurrentUser.loginType == 1) {
			txtWeiboset.setVisibility(View.INVISIBLE);
		}
	}

	private void setAttrs() {
		// Stored values are applied before any listener is attached, so the setChecked calls in
		// setData do not trigger ToggleButtonListener and send switch requests.
		setData();
		initLoginRecord();
		txtModifyPhoto.setOnClickListener(ButtonClickListener);
		txtWeiboset.setOnClickListener(ButtonClickListener);
		txtEditOrSave.setOnClickListener(ButtonClickListener);
		txtEditPhoneCode.setOnClickListener(ButtonClickListener);

		tlOtherAttention.setOnCheckedChangeListener(ToggleButtonListener);
		tlOAw.setOnCheckedChangeListener(ToggleButtonListener);
		tlReceiveComment.setOnCheckedChangeListener(ToggleButtonListener);
		tlRCw.setOnCheckedChangeListener(ToggleButtonListener);
		tlReceiveRevert.setOnCheckedChangeListener(ToggleButtonListener);
		tlRRw.setOnCheckedChangeListener(ToggleButtonListener);
		tlOtherMention.setOnCheckedChangeListener(ToggleButtonListener);
		tlOMw.setOnCheckedChangeListener(ToggleButtonListener);
		tlFriend.setOnCheckedChangeListener(ToggleButtonListener);
		tlFw.setOnCheckedChangeListener(ToggleButtonListener);
		rel.setOnCheckedChangeListener(ToggleButtonListener);
	}

	protected void initLoginRecord() {
		// Values come from the stored login input; the picture URL is kept as the image view's
		// tag, and the default icon is shown when it has no text.
		HashMap<String, Object> map = (HashMap<String, Object>) PreferenceUtil.getLoginInputInfo(this);
		nickName = (String) map.get("LOGIN_NICKNAME");
		String telCode = (String) map.get("LOGIN_TELCODE");
		String headImage = (String) map.get("LOGIN_PIC");
		edtName.setText(nickName);
		txtPhoneCode.setText(telCode);
		imgHead.setTag(headImage);
		if (!ToolUtil.hasText(headImage))
			imgHead.setImageResource(R.drawable.icon_person_default);
		else
			AsynTaskManager.getInstance().execute(new LoadCacheImageTask(), imgHead);
	}

	protected void setData() {
		// true means bound: the arrow is hidden, the action reads modify_jc and the margin is 0;
		// false shows the arrow, reads modify_set and sets a right margin of 25 dp converted to
		// pixels.
		actionCallback = new ActionCallback<String, Boolean>() {
			@Override
			public void call(String msg, Boolean state) {
				if (state) {
					setWeiboSucceed(View.GONE, getString(R.string.modify_jc), msg, 0);
				} else {
					setWeiboSucceed(View.VISIBLE, getString(R.string.modify_set), msg, ToolUtil.dipToPx(
							SettingActivity.this, 25));
				}
			}
		};
		SetPageConfigure sPageConfigure = PreferencesUtil.getConfigure(this);
		tlOtherAttention.setChecked(sPageConfigure.getOtherAttention());
		tlOAw.setChecked(sPageConfigure.getOaW());
		tlReceiveComment.setChecked(sPageConfigure.getReceiveComment());
		tlRCw.setChecked(sPageConfigure.getRcW());
		tlReceiveRevert.setChecked(sPageConfigure.getReceiveRevert());
		tlRRw.setChecked(sPageConfigure.getRrW());
		tlOtherMention.setChecked(sPageConfigure.getOtherMention());
		tlOMw.setChecked(sPageConfigure.getOmW());
		tlFriend.setChecked(sPageConfigure.getFriend());
		tlFw.setChecked(sPageConfigure.getfW());
		rel.setChecked(sPageConfigure.getRel());
		// The "other" switch loads the push settings and "rel" loads user settings; both results
		// end up in setPushInfo.
		if (mPushInfoSwitch == null) {
			mPushInfoSwitch = new PushInfoSwitch();
			mPushInfoSwitch.asyLoadingData("other");
		}
		if (relInfoSwitch == null) {
			relInfoSwitch = new PushInfoSwitch();
			relInfoSwitch.asyLoadingData("rel");
		}
	}

	/**
	 * state is the arrow visibility and right is a margin in pixels. The action label also acts as
	 * state, because the click listener compares it with modify_set to choose between binding and
	 * logging out.
	 */
	protected void setWeiboSucceed(int state, String modify, String msg, int right) {
		imgWeiboArrow.setVisibility(state);
		txtWeibo.setText(msg);
		txtWeiboset.setText(modify);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtWeiboset.getLayoutParams();
		params.setMargins(0, 0, right, 0);
		txtWeiboset.setLayoutParams(params);
	}

	protected void setWeiboCallback(boolean isBindSina) {
		// When bound, the stored Weibo nick is shown at once and GetThirdInfoTask then reports
		// through actionCallback; when not bound, the callback gets the modify_weibo text and the
		// saved state from PreferencesUtil.
		if (isBindSina) {
			getWeiboNick();
			GetThirdInfoTask getInfoTask = new GetThirdInfoTask(this);
			getInfoTask.setOnActionCallback(actionCallback);
			getInfoTask.execute(new Void[0]);
		} else {
			actionCallback.call(getString(R.string.modify_weibo), PreferencesUtil.isSavedState(this));
		}
	}

	// 后台检查微博绑定是否过期，绑定状态交给 handleMessage 的 4097
	protected void checkBindWeibo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions are caught so the status message is always posted; the bound flag
					// is read from CurrentUser.sina only after the check returns.
					new AsyncPostRunner().checkIfExpired(SettingActivity.this, new AnalyzeJson4BaseImpl());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posts through the base class's handler field rather than the one declared here,
				// which has no case for 4097; the handleMessage override at the end of this class
				// reads it.
				SettingActivity.super.handler.obtainMessage(4097, "1".equals(CurrentUser.sina)).sendToTarget();
			}
		}).start();
	}

	protected void getWeiboNick() {
		// Leaves the row as it is when no Weibo nick is stored.
		String weiboNick = PreferencesUtil.getWeiboNick(this);
		if (ToolUtil.hasText(weiboNick))
			setWeiboSucceed(View.GONE, getString(R.string.modify_jc), weiboNick, 0);
	}

	// 点击事件
	protected View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both the profile rows and the three buttons inside the photo
			// dialog.
			int viewId = v.getId();
			isFirstLoadingData = true;
			switch (viewId) {
			case R.id.btnCancel:
				dialog.dismiss();
				break;
			case R.id.btnPhoto:
				doPickPhotoFromGallery();
				dialog.dismiss();
				break;
			case R.id.btnCamera:
				doTakePhoto();
				dialog.dismiss();
				break;
			case R.id.txtEditOrSave:
				txtEditOrSave.getText().toString().trim();
				// The new name comes back in onActivityResult under REQUEST_EDIT_USER_NAME; this
				// flag makes a later request send "nick".
				isEditOrPhoto = true;
				String name = edtName.getText().toString().trim();
				Intent intent = new Intent(SettingActivity.this, EditUserNameActivity.class);
				intent.putExtra("nick", name);
				startActivityForResult(intent, REQUEST_EDIT_USER_NAME);
				break;
			case R.id.txtModifyPhoto:
				ImageDialog();
				break;
			case R.id.txtEditPhoneCode:
				Intent intent1 = new Intent(SettingActivity.this, PhoneConfirmationActivity.class);
				intent1.putExtra("mark", IS_ALTER_PHONECODE);
				startActivity(intent1);
				break;
			case R.id.txtWeiboset:
				// A label equal to modify_set means not bound, so it opens the bind screen; any
				// other label asks to log out.
				String tmpName = txtWeiboset.getText().toString();
				if (getString(R.string.modify_set).equals(tmpName)) {
					Intent intentWeibo = new Intent(SettingActivity.this, WeiboConfirmActivity.class);
					startActivity(intentWeibo);
				} else {
					doLogout();
				}
				break;
			}
		}
	};

	private void doTakePhoto() {
		// Asks the camera for a 1:1 crop at 300 by 300; if building or starting that intent
		// throws, a plain capture intent is used with the same request code.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪切图片的宽高
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER);
		} catch (Exception e) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(i, REQUEST_CODE_PHOTO_PICKER);
		}
	}

	private void doPickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks the picker to put the cropped bitmap in the "data" extra, which
		// onActivityResult reads first.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER);
	}

	private void ImageDialog() {
		// A new dialog is built on each call and stored in the field, replacing any earlier one.
		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.logindialog, null);
		Button btnPhoto = (Button) linearLayout.findViewById(R.id.btnPhoto);
		Button btnCamera = (Button) linearLayout.findViewById(R.id.btnCamera);
		Button btnCancel = (Button) linearLayout.findViewById(R.id.btnCancel);
		dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.select_photo)).setView(linearLayout)
				.create();
		btnPhoto.setOnClickListener(ButtonClickListener);
		btnCamera.setOnClickListener(ButtonClickListener);
		btnCancel.setOnClickListener(ButtonClickListener);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_PICKER:
			if (resultCode == RESULT_OK) {
				// Sources are tried in order: the "data" extra bitmap, then the result URI, then
				// the file at UPLOAD_FILENPATH when neither is given.
				mPortraitBitmap = data != null ? data.getParcelableExtra("data") : null;
				if (mPortraitBitmap == null) {
					Uri uri = null;
					if (data != null) {
						uri = data.getData();
						if (uri == null) {
							File imageFile = new File(ActivityUtil.UPLOAD_FILENPATH);
							uri = Uri.fromFile(imageFile);
						}
					} else {
						File imageFile = new File(ActivityUtil.UPLOAD_FILENPATH);
						uri = Uri.fromFile(imageFile);
					}
					if (uri != null){
						mPortraitBitmap = getSaveBitmap(uri);
					}
				}
				if (mPortraitBitmap != null) {
					int bpWidth = mPortraitBitmap.getWidth();
					int bpHeigh = mPortraitBitmap.getHeight();
					// Both sides must exceed 102 to scale: a 300 by 300 crop becomes 102 by 102,
					// while a 100 by 300 image keeps its size.
					if (bpWidth > 102 && bpHeigh > 102)
						mPortraitBitmap = Bitmap.createScaledBitmap(mPortraitBitmap, 102, 102, true);
					imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgHead.setScaleType(ImageView.ScaleType.FIT_XY);
					imgHead.setImageBitmap(mPortraitBitmap);
					// Marks the next request as a photo upload, so getDataParams sends "pic" from
					// setImage.
					isEditOrPhoto = false;
					asynLoadingData(); // 发送更改信息
				}
			}
			break;
		case REQUEST_NAVIGATION_USERNAME_REGIST:
			// A successful result from that screen closes this activity as well.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
			case REQUEST_EDIT_USER_NAME:
				if (resultCode == RESULT_OK) {
					 // This local variable hides the field of the same name, so the field keeps
					 // the value loaded in initLoginRecord; the new name goes to the text box, the
					 // social-circle header and CurrentUser.
					 String nickName = data.getStringExtra("nick");
					 if (nickName != null) {
						 edtName.setText(nickName);
						 socialCircleLinearLayout.setNickName();
						 CurrentUser.nickName = nickName;
					 }
				}
				break;
		}
	}

	public void doLogout() {
		// Confirming clears the stored names and starts the unbind request; cancelling does
		// nothing.
		new AlertDialog.Builder(this).setTitle("注销").setIcon(R.drawable.icon).setMessage("您确定要注销？")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.log("doLogout");
						PreferencesUtil.clearSharName(SettingActivity.this);
						unBindWeibo();

					}

				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	public String setImage() {
		// Returns null when no avatar was picked; otherwise saves the bitmap under the user id and
		// returns the icon path plus id and ".jpg", for example getIconPath() + "123.jpg" for uid
		// "123".
		if (mPortraitBitmap == null) {
			return null;
		}
		ImageUtil.saveBitmap(mPortraitBitmap, CurrentUser.uid);
		String longPath = CurrentUser.uid + ".jpg";
		return ImageUtil.getIconPath() + longPath;
	}

	@Override
	public ArrayList<NameValuePair> getDataParams() {
		// isModifyInfoType is checked first, so a pending switch change wins over name or photo.
		// Example: turning tlRCw off gives comm=0, then oauth_token and uid. The method returns
		// null when a photo request has no bitmap.
		ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
		if (isModifyInfoType) {
			checkInfo.add(new BasicNameValuePair(infoType, infoScale));
		} else if (isEditOrPhoto) {
			String name = edtName.getText().toString();
			checkInfo.add(new BasicNameValuePair("nick", name));
		} else {
			String iconPath = setImage();
			if (iconPath == null) {
				return null;
			}
			checkInfo.add(new BasicNameValuePair("pic", iconPath));
		}
		checkInfo.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
		checkInfo.add(new BasicNameValuePair("uid", CurrentUser.uid));
		return checkInfo;
	}

	@Override
	protected void onclickTopLeft() {
		super.onclickTopLeft();
	}

	@Override
	public AnalyzeJsonInterface getAnalyzeJsonImpl() {
		return new AnalyzeJson4NewImple();
	}

	@Override
	public String getUrl() {
		String url = null;
		// Switch changes go to user/switch; name and photo changes go to user/set.
		if (!isModifyInfoType) {
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "user/set");
		} else {
			url = Url.getUrl("http://mobile.api.example/index.php?r=", "user/switch");
		}
		return url;
	}

	@Override
	public void loadingDataSucess(HashMap<String, Object> result) {
		super.loadingDataSucess(result);
		// The switch flag is cleared after success so the next name or photo request builds its
		// own parameters and URL.
		if (isModifyInfoType) {
			handler.sendEmptyMessage(H_INFOTYPEMODY);
			isModifyInfoType = false;
		} else if (isEditOrPhoto) {
			handler.sendEmptyMessage(H_EDIT);
		} else {
			// For a photo the server's "single" map holds the new picture URL, which is stored in
			// both login preference sets and CurrentUser when it has text.
			HashMap<String, Object> singlemap = (HashMap<String, Object>) result.get("single");
			String pic = (String) singlemap.get("pic");
			if (ToolUtil.hasText(pic)) {
				HashMap<String, String> imgIteMap = new HashMap<String, String>();
				imgIteMap.put("LOGIN_PIC", pic);
				PreferenceUtil.setLoginInputInfo(this, imgIteMap);
				HashMap<String, String> img2IteMap = new HashMap<String, String>();
				img2IteMap.put("pic", pic);
				PreferenceUtil.setLoginSucessLetvAuthorInfo(this, img2IteMap);
				CurrentUser.picUrl = pic;
			}
			handler.sendEmptyMessage(H_PHOTO);
		}
	}

	/**
	 * Declared with a no-argument constructor during construction, so it handles messages on the
	 * thread that built the activity; it gets the H_ codes from loadingDataSucess and 4098/4099
	 * from the unbind thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case H_EDIT:
				HashMap<String, String> IteMap = new HashMap<String, String>();
				// Saves the trimmed text as the stored nickname so initLoginRecord shows it next
				// time.
				IteMap.put("LOGIN_NICKNAME", edtName.getText().toString().trim());
				PreferenceUtil.setLoginInputInfo(SettingActivity.this, IteMap);
				break;
			case H_PHOTO:
				ToolUtil.showToast(SettingActivity.this, getString(R.string.input_photo_cg));
				break;
			case H_INFOTYPEMODY:
				break;
			case 4098: // 解除微博绑定成功
				hideProgressBar();
				setWeiboCallback(false);
				break;
			case 4099: // 解除微博绑定失败
				hideProgressBar();
				Toast.makeText(SettingActivity.this, "解除微博绑定失败,请重试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	protected void judgeNickName(String strName, String title, boolean judger) {
		// Accepted names have a word count from 4 to 14 as counted by ToolUtil.getWordCount: 3 or
		// 15 shows a toast and returns without changing the label.
		if (!ToolUtil.hasText(strName) || ToolUtil.getWordCount(strName) < 4) {
			ToolUtil.showToast(this, getString(R.string.input_nickname_error));
			return;
		}
		if (ToolUtil.getWordCount(strName) > 14) {
			ToolUtil.showToast(this, getString(R.string.input_nickname_length));
			return;
		}
		// A name equal to the loaded one shows a toast and sends nothing; in both cases the label
		// and edit state are then updated.
		if (strName.equals(nickName)) {
			ToolUtil.showToast(this, getString(R.string.input_same));
		} else {
			asynLoadingData();
		}
		judgeAttribute(title, judger);
	}

	protected void judgeAttribute(String title, boolean judger) {
		// judger enables or disables editing of the name box and its focus on touch.
		txtEditOrSave.setText(title);
		edtName.setEnabled(judger);
		edtName.setFocusableInTouchMode(judger);
	}

	// 推送开关变化时保存设置并提交
	protected CompoundButton.OnCheckedChangeListener ToggleButtonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isApplyingPushInfo) {
				return;
			}
			int btnViewId = buttonView.getId();
			// The value is set before the switch, so it applies to whichever toggle changed.
			if (isChecked) {
				infoScale = "1";
			} else {
				infoScale = "0";
			}
			// Only six of the eleven toggles map to a server key; tlOtherAttention,
			// tlReceiveComment, tlReceiveRevert, tlOtherMention and tlFriend reach the default
			// branch, which neither saves nor sends anything.
			switch (btnViewId) {
			case R.id.tlOAw:
				PreferencesUtil.saveConfigure(SettingActivity.this, PreferencesUtil.SET_OAW, isChecked);
				infoType = "following";
				break;
			case R.id.tlRCw:
				PreferencesUtil.saveConfigure(SettingActivity.this, PreferencesUtil.SET_RCW, isChecked);
				infoType = "comm";
				break;
			case R.id.tlRRw:
				PreferencesUtil.saveConfigure(SettingActivity.this, PreferencesUtil.SET_RRW, isChecked);
				infoType = "reword";
				break;
			case R.id.tlOMw:
				PreferencesUtil.saveConfigure(SettingActivity.this, PreferencesUtil.SET_OMW, isChecked);
				infoType = "with";
				break;
			case R.id.tlFw:
				PreferencesUtil.saveConfigure(SettingActivity.this, PreferencesUtil.SET_FW, isChecked);
				infoType = "check";
				break;
			case R.id.rel_bt:
				PreferencesUtil.saveConfigure(SettingActivity.this, PreferencesUtil.SET_REL, isChecked);
				infoType = "rel";
				break;
			default:
				infoType = null;
				break;
			}
			if (infoType != null) {
				// Setting the flag makes getUrl and getDataParams build a switch request for this
				// one toggle.
				isModifyInfoType = true;
				isFirstLoadingData = true;
				asynLoadingData();
			}
		}
	};

	@Override
	public void onComplete(Object response) {
		super.onComplete(response);
	}

	@Override
	public void onError(String code) {
		super.onError(code);
		// Clearing the flag on failure stops the next name or photo request from being sent as a
		// switch change.
		isModifyInfoType = false;
	}

	@Override
	public void onException(final Exception e) {
		super.onException(e);
		isModifyInfoType = false;
	}

	private Bitmap getSaveBitmap(Uri uri) {
		int picOrientation = 0;
		Bitmap mContentImage = null;
		// URIs whose string starts with "file" read the EXIF orientation from the path; others
		// read the ORIENTATION column from the first MediaStore row.
		if (uri.toString().indexOf("file") == 0) {
			picOrientation = BitmapUtil.getExifOrientation(uri.getPath());
		} else {
			Cursor cursor = this.managedQuery(uri, null, null, null, null);
			if (cursor != null) this.startManagingCursor(cursor);

			if (cursor != null && cursor.moveToNext()) {
				picOrientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
			}
		}
		String path = uri.toString();
		LogUtil.log("picOrientation:" + BitmapUtil.getExifOrientation(uri.getPath())
				+ "  -----------------------------------");
		if (path != null) {
			// The image is loaded by UploadUtil and then turned by the orientation found above,
			// for example 90 degrees for a photo stored sideways.
			mContentImage = UploadUtil.getGalleryImage(this, uri);
			mContentImage = rotateImage(mContentImage, picOrientation);
		}
		return mContentImage;
	}

	private Bitmap rotateImage(Bitmap bitmapOrg, int degree) {
		Bitmap bitmapFinal = null;
		// A degree of 0 returns the same bitmap object; otherwise a new filtered bitmap is made,
		// so 90 degrees turns 300 by 200 into 200 by 300.
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmapFinal = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix,
					true);
		} else {
			bitmapFinal = bitmapOrg;
		}
		return bitmapFinal;
	}

	/**
	 * 设置推送的配置信息
	 **/
	protected void setPushInfo(HashMap<String, Object> singleMap) {
		// Starts from stored values so keys the server leaves out or empty keep their current
		// state; any non-empty value other than "1" turns a switch off.
		if (singleMap == null) {
			return;
		}

		SetPageConfigure sPageConfigure = PreferencesUtil.getConfigure(this);
		boolean isOtherAttention = sPageConfigure.getOtherAttention();
		boolean isReceiveComment = sPageConfigure.getReceiveComment();
		boolean isReceiveRevert = sPageConfigure.getReceiveRevert();
		boolean isOtherMention = sPageConfigure.getOtherMention();
		boolean isFriend = sPageConfigure.getFriend();

		boolean isOAw = sPageConfigure.getOaW();
		boolean isRCw = sPageConfigure.getRcW();
		boolean isRRw = sPageConfigure.getRrW();
		boolean isOMw = sPageConfigure.getOmW();
		boolean isFw = sPageConfigure.getfW();
		
		boolean isRel = sPageConfigure.getRel();

		String ok = "1"; // 推送状态1为开，0为关

		// The "in" map sets the five toggles without a "w" suffix; the "out" map below sets the
		// five with "w". Example: in.comment "0" turns tlReceiveComment off, while a missing
		// out.comment leaves tlRCw as stored.
		if (singleMap.get("in") != null) {

			HashMap<String, Object> inMap = (HashMap<String, Object>) singleMap.get("in");

			String relation = (String) inMap.get("relation");
			String comment = (String) inMap.get("comment");
			String with = (String) inMap.get("with");
			String checkin = (String) inMap.get("checkin");
			String reword = (String) inMap.get("reword");

			if (!TextUtils.isEmpty(relation)) {
				isOtherAttention = ok.equals(relation) ? true : false;
			}

			if (!TextUtils.isEmpty(comment)) {
				isReceiveComment = ok.equals(comment) ? true : false;
			}

			if (!TextUtils.isEmpty(with)) {
				isOtherMention = ok.equals(with) ? true : false;
			}

			if (!TextUtils.isEmpty(checkin)) {
				isFriend = ok.equals(checkin) ? true : false;
			}

			if (!TextUtils.isEmpty(reword)) {
				isReceiveRevert = ok.equals(reword) ? true : false;
			}

		}

		if (singleMap.get("out") != null) {
			HashMap<String, Object> outMap = (HashMap<String, Object>) singleMap.get("out");

			String relation = (String) outMap.get("relation");
			String comment = (String) outMap.get("comment");
			String with = (String) outMap.get("with");
			String checkin = (String) outMap.get("checkin");
			String reword = (String) outMap.get("reword");

			if (!TextUtils.isEmpty(relation)) {
				isOAw = ok.equals(relation) ? true : false;
			}

			if (!TextUtils.isEmpty(comment)) {
				isRCw = ok.equals(comment) ? true : false;
			}

			if (!TextUtils.isEmpty(with)) {
				isOMw = ok.equals(with) ? true : false;
			}

			if (!TextUtils.isEmpty(checkin)) {
				isFw = ok.equals(checkin) ? true : false;
			}

			if (!TextUtils.isEmpty(reword)) {
				isRRw = ok.equals(reword) ? true : false;
			}

		}
		
		// Read from the top level of the map, so a response without "in" or "out" can still change
		// only the rel toggle.
		String rels = (String) singleMap.get("rel");
		if (!TextUtils.isEmpty(rels)) {
			isRel = ok.equals(rels) ? true : false;
		}

		// The flag wraps the setChecked calls so ToggleButtonListener skips them and no switch
		// requests are sent back to the server.
		isApplyingPushInfo = true;
		tlOtherAttention.setChecked(isOtherAttention);
		tlOAw.setChecked(isOAw);
		tlReceiveComment.setChecked(isReceiveComment);
		tlRCw.setChecked(isRCw);
		tlReceiveRevert.setChecked(isReceiveRevert);
		tlRRw.setChecked(isRRw);
		tlOtherMention.setChecked(isOtherMention);
		tlOMw.setChecked(isOMw);
		tlFriend.setChecked(isFriend);
		tlFw.setChecked(isFw);
		rel.setChecked(isRel);
		isApplyingPushInfo = false;

		// All eleven values are saved, so the next setData shows the server state even before the
		// requests return.
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_OTHERATTENTION, isOtherAttention);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_OAW, isOAw);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_RECEIVECOMMENT, isReceiveComment);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_RCW, isRCw);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_RECEIVEREVERT, isReceiveRevert);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_RRW, isRRw);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_OTHERMENTION, isOtherMention);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_OMW, isOMw);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_FRIEND, isFriend);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_FW, isFw);
		PreferencesUtil.saveConfigure(this, PreferencesUtil.SET_REL, isRel);

	}

	/**
	 * Listener for one settings request; it hands the result to setPushInfo through pushHandler
	 * instead of calling it from onComplete directly.
	 */
	class PushInfoSwitch implements AsyncPostRunner.RequestListener {
		private static final int PUSHINFOSUCESS = 0x2710;

		/**
		 * Created together with this object, so setPushInfo runs on that thread's looper and not
		 * on the thread that delivers onComplete.
		 */
		Handler pushHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PUSHINFOSUCESS:
					if (msg.obj != null) {
						setPushInfo((HashMap<String, Object>) msg.obj);
					}
					break;
				}
			}
		};

		private ArrayList<NameValuePair> getDataParams() {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", CurrentUser.uid));
			params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
			return params;
		}

		private String getUrl() {
			return Url.getUrl("http://mobile.api.example/index.php?r=", "user/pushset");
		}
		private String getRelUrl() {
			return Url.getUrl("http://mobile.api.example/index.php?r=", "user/setting");
		}

		private AnalyzeJsonInterface getAnalyzeJsonImpl() {
			return new AnalyzeJson4PushSetInfo();
		}

		void asyLoadingData(String type) {
			// "rel" asks user/setting and parses with AnalyzeJson4NewImple; any other type asks
			// user/pushset with AnalyzeJson4PushSetInfo. Both send the same uid and token.
			if(type.equals("rel")){
				new AsyncPostRunner().request(SettingActivity.this, getRelUrl(), getDataParams(), this,
						new AnalyzeJson4NewImple());
			}else{
			new AsyncPostRunner().request(SettingActivity.this, getUrl(), getDataParams(), this,
					getAnalyzeJsonImpl());
			}
		}

		@Override
		public void onComplete(Object response) {
			// The response must be a map; its "single" entry, possibly null, becomes the message
			// object, and the handler skips null.
			HashMap<String, Object> singlemap = (HashMap<String, Object>) ((HashMap<String, Object>) response)
					.get("single");
			Message message = new Message();
			message.what = PUSHINFOSUCESS;
			message.obj = singlemap;
			pushHandler.sendMessage(message);
		}

		@Override
		public void onError(String code) {
		}

		@Override
		public void onException(final Exception e) {

		}
	}

	// 异步解除微博绑定
	protected void unBindWeibo() {
		// The progress bar shown here is hidden only by the 4098 or 4099 handler cases.
		showProgressBar();
		AsyncPostRunner asyncPostRunner = new AsyncPostRunner();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnalyzeJson4BaseImpl analyzeJsonBaseImpl = new AnalyzeJson4BaseImpl();
				try {
					AnalyzeJson4BaseImpl baseBaseImpl = new AnalyzeJson4BaseImpl();
					String url = Url.getUrl("http://mobile.api.example/index.php?r=", "sns/unbind");
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uid", CurrentUser.uid));
					params.add(new BasicNameValuePair("type", "sina"));
					params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));

					Object object = NetworkUtil.getTokenInfo(SettingActivity.this, url, params,
							baseBaseImpl);
					Map<String, Object> map = (HashMap<String, Object>) object;
					HashMap<String, Object> map1 = (HashMap<String, Object>) map.get("single");
					String state = (String) map.get("state");
					// Only state "y" counts as success; the success message is posted before
					// CurrentUser.sina and the stored login info are set to "0".
					if (null != state && state.equals("y")) {
						handler.sendEmptyMessage(4098);
						CurrentUser.sina = "0";
						HashMap<String, String> itemMap = new HashMap<String, String>();
						itemMap.put("sina", "0");
						PreferenceUtil.setLoginSucessLetvAuthorInfo(SettingActivity.this, itemMap);
					} else {
						// Any other state, and each of the four caught exception types, posts the
						// failure message.
						handler.sendEmptyMessage(4099);
					}

				} catch (ParseException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4099);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4099);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4099);
				} catch (AuthorException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4099);
				}
			}
		}).start();
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Code 4097 comes from checkBindWeibo with a Boolean bound flag; every message is then
		// passed on to the base class.
		switch (msg.what) {
		case 4097: // 微博绑定状态返回
			boolean bindWeibo = (Boolean) msg.obj;
			setWeiboCallback(bindWeibo);
			break;
		}
		return super.handleMessage(msg);
	}

}
