/*
 * Starts Android activities that pick or capture media, and each reports back through the caller's
 * onActivityResult with a request code. Camera and gallery photos both use code 1, and gallery
 * videos and the in-app camera both use code 2, so the caller must tell them apart by the data
 * that comes back.
 */
package com.letv.star.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.letv.star.PGSensitiveCamera.GSensitiveCamera1;

import java.io.File;

public class ActivityUtil {
	/**
	 * The system camera writes its photo to this one fixed file, so each new capture overwrites
	 * the one before it.
	 */
	public static final String UPLOAD_FILENPATH = ImageUtil.getIconPath()  + "upload" + ".jpg";
    public static final int REQUEST_CODE_PHOTO = 1;
    public static final int REQUEST_CODE_VIDEO = 2;
    public static final int REQUEST_OPERATE_PHOTO = 4;
    
    public static void doTakePhoto(Activity ctx) { 
    	File imageFile = new File(UPLOAD_FILENPATH);
		Uri  imageFileUri = Uri.fromFile(imageFile);
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        ctx.startActivityForResult(takePictureIntent, REQUEST_CODE_PHOTO);
    }

    public static void doPickPhotoFromGallery(Activity ctx) { 
    	Intent intent = new Intent();      
    	intent.setType("image/*");      
    	intent.setAction(Intent.ACTION_GET_CONTENT);      
    	intent.putExtra("return-data", true);      
    	ctx.startActivityForResult(Intent.createChooser(intent, "select image"), REQUEST_CODE_PHOTO);     
    }
    
    public static void doGetAllVideo(Activity ctx) { 
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
    	intent.setType("video/*"); 
    	ctx.startActivityForResult(intent, REQUEST_CODE_VIDEO);      
    }

    public static void doCamera(Activity ctx){
        Intent intent=new Intent();
        intent.setClass(ctx, GSensitiveCamera1.class);
        intent.putExtra("parentId", 1);
        ctx.startActivityForResult(intent,REQUEST_CODE_VIDEO);
    }

}
