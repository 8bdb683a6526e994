/*
 * Shows a picture passed in by intent and applies the filter chosen in the ImageFilterFrame strip,
 * then returns the saved JPEG path to the caller. initView wires the views and a main-thread
 * Handler. initData loads the bitmap from the "data" extra or from the intent URI, rotates it by
 * the orientation found for that URI and creates the filter helper. Each selection runs the filter
 * on a new thread against the unfiltered mBitmap and posts the result with a sequence number. Only
 * the result that matches the latest request is shown in mImageView and kept in mTmpBmp, and
 * saving writes mTmpBmp to external storage and finishes with RESULT_OK.
 */
package com.letv.filterimage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.filterimage.utils.ImageFilterOperateUtil;
import com.letv.star.LetvApplication;
import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseLoadingActivity;
import com.letv.star.activities.cameras.upload.UploadUtil;
import com.letv.star.custom.view.ThreeViewFlow;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.util.BitmapUtil;
import com.letv.star.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class ImageOperateActivity extends BaseLoadingActivity implements ImageFilterFrame.IFileterObjects,
        View.OnClickListener {

    /**
     * Unfiltered, rotated source image. Every filter run starts from it, so filters never stack.
     */
    private Bitmap mBitmap;
    /**
     * Bitmap currently shown and the one that gets saved. It is either mBitmap or the latest
     * accepted filter result.
     */
    private Bitmap mTmpBmp;
    private ImageView mImageView;
    private ImageFilterOperateUtil mImageSpecific;
    private ProgressDialog mProgress;

    private LinearLayout loadingLinearlayout;
    private TextView savedButton, cancelButton;

    private Handler mHandler = null;
    /**
     * Incremented for each filter request on the main thread. Results tagged with an older value
     * are discarded.
     */
    private int mFilterSeq = 0;

    /**
     * Last selected filter index. -1 means none has been chosen and makes the worker skip
     * filtering.
     */
    private int specFlag = -1;
    ImageFilterFrame imageFilterFrame;
    ThreeViewFlow threeViewFlow;

    /**
     * Static, so the file-name counter keeps counting across activity instances in the same
     * process.
     */
    static int imagePoint = 0;

    @Override
    protected void initView() {
        super.initView();
        setBaseContentView(R.layout.image_operate_layout);
        imageFilterFrame = (ImageFilterFrame) findViewById(R.id.botom_layout);
        imageFilterFrame.setFileterObjects(this);

        mImageView = (ImageView) findViewById(R.id.crop_image);
        loadingLinearlayout = (LinearLayout) findViewById(R.id.loading_linearlayout);
        savedButton = (TextView) findViewById(R.id.ttvl_rightTabButton);
        cancelButton = (TextView) findViewById(R.id.ttvl_leftTabButton);

        savedButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        threeViewFlow = (ThreeViewFlow) findViewById(R.id.viewflow_layout);
        threeViewFlow.isOnInterceptTouch = false;

        // Created in initView on the main thread, so handleMessage runs there and can touch views
        // and mFilterSeq without locking.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bitmap result = (Bitmap) msg.obj;
                // This is a stale result from a superseded request. It is recycled to free memory
                // unless it is mBitmap itself, which the worker returns unchanged when flag is -1
                // or the filter ran out of memory. Example: taps A then B get seqs 1 and 2, so
                // when A's result arrives tagged 1 while mFilterSeq is 2, it is dropped.
                if (msg.arg1 != mFilterSeq) {
                    if (result != null && result != mBitmap) {
                        result.recycle();
                    }
                    return;
                }
                mTmpBmp = result;
                closeProgress();
                reset();
            }
        };

        setTopTitle(R.string.file_pic);
        setTopLeftDrawable(R.drawable.upload_cancel_selector);
        setTopRightDrawable(R.drawable.icon_complete);
        hideTopRight(false);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        mBitmap = intent.getParcelableExtra("data");
        int picOrientation = 0;
        if (uri != null) {
            // A URI starting with "file" is a path, so the orientation comes from its EXIF data.
            // Any other URI is queried for an "orientation" column.
            if (uri.toString().indexOf("file") == 0) {
                picOrientation = BitmapUtil.getExifOrientation(uri.getPath());
                LogUtil.log("file picOrientation:" + picOrientation + "  -----------------------------------");
            } else {
                Cursor cursor = managedQuery(uri, null, null, null, null);
                if (cursor != null) {
                    startManagingCursor(cursor);
                }
                if (cursor != null && cursor.moveToNext()) {
                    try {
                        // If the column is missing, the exception is swallowed and picOrientation
                        // stays 0, so the image is not rotated.
                        picOrientation = cursor.getInt(cursor.getColumnIndexOrThrow("orientation"));
                    } catch (Exception e) {
                    }
                    LogUtil.log("uri picOrientation:" + picOrientation + "  -----------------------------------");
                }
            }
            // The URI is used to decode the image only when the intent carried no bitmap extra.
            if (mBitmap == null) {
                String path = uri.toString();
                LogUtil.log("picOrientation:" + BitmapUtil.getExifOrientation(uri.getPath()) + "  -----------------------------------");
                if (path != null) {
                    mBitmap = UploadUtil.getGalleryImage(this, uri);
                }
            }
        }

        if (mBitmap != null) {
            mBitmap = BitmapUtil.rotateImage(mBitmap, picOrientation);
            mTmpBmp = mBitmap;
            mImageView.setImageBitmap(mBitmap);
            // Created only when a bitmap exists. When it stays null, imageSpecific returns early
            // and filter taps have no effect.
            mImageSpecific = new ImageFilterOperateUtil(this);
        } else {
            Toast.makeText(this, R.string.take_photograph_operate_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void selectedBottomPositon(int positon) {
        specFlag = positon;
        imageSpecific(specFlag);
    }

    private void imageSpecific(final int flag) {
        if (mImageSpecific == null) {
            return;
        }
        final int seq = ++mFilterSeq;
        // Until the worker's result arrives, saving would write the unfiltered image.
        resetToOriginal();
        showProgress();

        new Thread(new Runnable() {
            public void run() {
                Bitmap result = mBitmap;

                if (-1 != flag) {
                    try {
                        // On OutOfMemoryError result stays the unfiltered bitmap, so the view shows
                        // the unfiltered image.
                        result = mImageSpecific.imageSpecific(mBitmap, flag);
                    } catch (OutOfMemoryError e) {
                        Log.i("love", " OutOfMemoryError happening !");
                        LetvApplication.getContext().clearStanderMemory();
                        System.gc();
                    }
                }

                // arg1 carries this request's sequence number so the handler can tell whether the
                // result is still wanted.
                mHandler.sendMessage(mHandler.obtainMessage(0, seq, 0, result));
            }
        }).start();
    }

    private void showProgress() {
        loadingLinearlayout.setVisibility(View.VISIBLE);
        Log.d("may", "show Progress");
    }

    private void closeProgress() {
        loadingLinearlayout.setVisibility(View.GONE);
    }

    private void resetToOriginal() {
        mTmpBmp = mBitmap;
    }

    private void reset() {
        mImageView.setImageBitmap(mTmpBmp);
        mImageView.invalidate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ttvl_rightTabButton:// 保存
                // Null when there is no image or the write fails; RESULT_OK is still returned with a null "path".
                String savedImgPath = saveToLocal();
                Intent intent = new Intent();
                intent.putExtra("path", savedImgPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ttvl_leftTabButton:// 取消
                finish();
                break;
        }
    }

    private String saveToLocal() {
        if (mTmpBmp == null) {
            return null;
        }
        // Each save uses the next counter value, for example shade0.jpg and then shade1.jpg. The
        // counter advances even when the write fails.
        String path = Environment.getExternalStorageDirectory().getPath() + "/letvstart/" + "shade" + (imagePoint) + ".jpg";
        imagePoint++;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(path);
            // Written as JPEG at quality 90.
            mTmpBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        return null;
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
