/*
 * Shows one image full screen and lets the user zoom it and save it to external storage. The image
 * is loaded from the "murl" intent extra by LoadCacheImageZoomViewTask. Touch gestures go to
 * SimpleImageZoomListener, and the zoom buttons change the same ImageZoomState, so both move one
 * shared zoom value. A long press anywhere opens a save dialog. Its save button points the view's
 * tag at "burl" and runs DownLoadImageTask, which writes the file and reports a result code as a
 * toast. A tap on the image closes the screen.
 */
package com.letv.star.activities.timeline;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.ClearActivity;
import com.letv.star.activities.timeline.views.ImageZoomState;
import com.letv.star.activities.timeline.views.ImageZoomView;
import com.letv.star.activities.timeline.views.SimpleImageZoomListener;
import com.letv.star.cache.LoadCacheImageZoomViewTask;
import com.letv.star.network.HttpUtil;
import com.letv.star.util.FileUtil;
import com.letv.star.util.LogUtil;

import java.io.File;
import java.io.InputStream;

public class ImageViewZoomActivity extends ClearActivity implements GestureDetector.OnGestureListener, View.OnClickListener{

	private SimpleImageZoomListener zoomListener;
	private ImageZoomView zoomView;
	private ImageZoomState zoomState;
	private GestureDetector detector;
	/**
	 * Both come from intent extras in initData: murl is the URL used for display, and burl is the
	 * URL used when saving.
	 */
	private String burl,murl;
	private ZoomControls zoomCtrl;
	private ProgressBar progressBar;
	/**
	 * Rebuilt on every long press by showDialog; onClick dismisses it, which works because the
	 * save and cancel buttons only exist inside this dialog's layout.
	 */
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Window flags and the no-title feature are set before setContentView, because Android
		// rejects requestWindowFeature once content has been set.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_zoom_layout);
		// initView must run first: initData uses zoomView and progressBar, which are only assigned
		// there.
		initView();
		initData();
	}

	private void initView() {
		// Fed from dispatchTouchEvent rather than from one view, so a long press anywhere on the
		// screen reaches onLongPress.
		detector = new GestureDetector(this);
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		// The listener and the view are given the same ImageZoomState, so pinch gestures and the
		// zoom buttons edit one zoom value.
		zoomListener.setZoomState(zoomState);
		progressBar = (ProgressBar) findViewById(R.id.progress_large);
		progressBar.setVisibility(View.VISIBLE);
		zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
		// Placed after zoomCtrl and zoomState are assigned, because the button listeners it
		// installs use both.
		setImageController();
		zoomView = (ImageZoomView) findViewById(R.id.zoomView);
		zoomView.setImageZoomState(zoomState);
		zoomView.setOnTouchListener(zoomListener);
		zoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewZoomActivity.this.finish();
				overridePendingTransition(R.anim.my_scale_big_action, R.anim.my_alpha_action);
			}
		});
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			burl = intent.getStringExtra("burl");
			murl = intent.getStringExtra("murl");
			// The view's tag carries the URL to whichever task receives the view; it is set here
			// before the load task runs, and onClick later replaces it with burl.
			zoomView.setTag(murl);
			new LoadCacheImageZoomViewTask(progressBar).execute(zoomView);
		}
	}

	private void setImageController() {
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press adds a fixed 0.25, e.g. 1.0 becomes 1.25; no bound is applied here.
				float zoom = zoomState.getmZoom() + 0.25f;
				zoomState.setmZoom(zoom);
				// Observers of the state are notified only after the new zoom is stored, so they
				// read the updated value.
				zoomState.notifyObservers();
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press subtracts 0.25, e.g. 1.0 becomes 0.75; no lower bound is applied
				// here.
				float zoom = zoomState.getmZoom() - 0.25f;
				zoomState.setmZoom(zoom);
				zoomState.notifyObservers();
			}
		});
	}

	private void setFullScreen() {
		if (zoomCtrl != null) {
			// Only toggles between VISIBLE and GONE; controls that are INVISIBLE are left
			// unchanged.
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.hide();
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotate(Bitmap bm, int orientationDegree) {
		// A zero angle or a null bitmap returns the input as it is.
		if(orientationDegree == 0 || bm == null){
			return bm;
		}
		Matrix m = new Matrix();
		// Pivots on the centre, e.g. a 200x100 bitmap turns around (100, 50).
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		try{
			Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
			// createBitmap can hand back the same instance; the source is recycled only when a new
			// bitmap was made, otherwise the result itself would be recycled.
			if(bm != bm1){
				bm.recycle();
				bm = bm1;
			}
		}catch(OutOfMemoryError e){
			// On out-of-memory the app's memory cache is cleared and the original, unrotated
			// bitmap is returned.
			LetvApplication.getContext().clearStanderMemory();
			System.gc();
		}
		return bm;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// The detector's return value is ignored, so gesture detection never consumes a touch, and
		// normal dispatch to the zoom listener and click handler still happens.
		return super.dispatchTouchEvent(ev);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		showDialog();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.save_bt:
			// Switches the tag to burl before the task reads it, so the saved file comes from burl
			// rather than the displayed murl.
			zoomView.setTag(burl);
			new DownLoadImageTask().execute(zoomView);
			dialog.dismiss();
			break;
		case R.id.cance_bt:
			dialog.dismiss();
			break;
		}
	}
	
	/**
	 * 获取存储图片的路径
	 *
	 * @return String
	 */
	private static final String IMGPATHFIR = "/letvstart/";
	public String getDownLoadFirBmpPath() {
		String filePath = null;
		// Because IMGPATHFIR ends in "/" and this part starts with "/", the result looks like
		// "<storage>/letvstart//download/picture/"; the trailing slash lets callers append a file
		// name directly.
		String firBmp = IMGPATHFIR + "/download/picture/";
		File sdcardDir = Environment.getExternalStorageDirectory();
		try {
			// Returns null when storage is not mounted or any exception is thrown;
			// DownLoadImageTask treats null as result code 0.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = sdcardDir.getPath() + firBmp;
				String subFolder = path;
				File filePath0 = new File(subFolder);
				if (!filePath0.exists()) {
					filePath0.mkdirs();
				}
				filePath = subFolder;
			}
		} catch (Exception e) {
		}
		return filePath;
	}

	private void showDialog() {
		// A fresh layout and dialog are created on each call, and the field keeps only the latest
		// one.
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.image_save_layout,null);
		dialog = new AlertDialog.Builder(this).setTitle("选择").setView(layout).create();
		Button save = (Button) layout.findViewById(R.id.save_bt);
		Button cance = (Button) layout.findViewById(R.id.cance_bt);
		save.setOnClickListener(this);
		cance.setOnClickListener(this);
		dialog.show();
	}
	
	
	/**
	 * Result codes: 0 means no storage, 1 means the file already exists, 2 means it was saved, and
	 * -1 means the stream was null or an error occurred.
	 */
	class DownLoadImageTask extends AsyncTask<View , Void , Integer>{
		
		private ImageZoomView gView;
		private String path;

		@Override
		protected Integer doInBackground(View... params) {
			View view = params[0];
			gView = (ImageZoomView)view;
			if(gView.getTag() != null){
					try{
						String urlPath = (String) gView.getTag();
						// The file name is the text after the last slash, e.g. ".../img/a.jpg"
						// gives "a.jpg".
						String filename = urlPath.substring(urlPath.lastIndexOf("/") +1);
						
						String downdir = getDownLoadFirBmpPath();
						if(downdir != null){
							path = downdir + filename;
							LogUtil.log("path", path);
							File dir = new File(path);
							boolean exists = dir.exists();
							// A file with the same name counts as already saved, so nothing is
							// downloaded.
							if(exists){
								return 1;
							} else {
								InputStream stream = HttpUtil.getStream(urlPath);
								if(stream != null){
									byte[] bytes = FileUtil.readStream(stream);
									FileUtil.getFileFromBytes(bytes, path);
									return 2;
								} else {
									return -1;
								}
							}
						} else {
							return 0;
						}
					}catch(Exception e){
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						LetvApplication.getContext().clearStanderMemory();
				        System.gc();
					}
				}
			return -1;
		}
		
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread and maps each code to a toast; any other code shows nothing.
			switch (result) {
			case 0:
				Toast.makeText(ImageViewZoomActivity.this, "没有存储卡", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ImageViewZoomActivity.this, "已经保存过了", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ImageViewZoomActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(ImageViewZoomActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	}
}
