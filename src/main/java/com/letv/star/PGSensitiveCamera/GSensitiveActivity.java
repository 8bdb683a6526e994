/*
 * Landscape-locked base activity that turns accelerometer x/y readings into a tilt angle,
 * subtracts the display rotation, and snaps the result to 0, 90, 180 or 270. Whenever that snapped
 * value changes it stores it in screenRotateAngle and calls the overridable
 * screenRotateAngleChange hook. The listener registered in onCreate is removed in onDestroy.
 */
package com.letv.star.PGSensitiveCamera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;

public class GSensitiveActivity extends Activity implements SensorEventListener{

	private SensorManager sm;
	protected int screenRotateAngle = 0;
	public void onCreate(android.os.Bundle savedInstanceState) {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		super.onCreate(savedInstanceState);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.registerListener(this, sm
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	
	@Override
	protected void onDestroy() {
		sm.unregisterListener(this);
		super.onDestroy();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
			float[] values = event.values;
			float ax = values[0];
			float ay = values[1];
			double g = Math.sqrt(ax * ax + ay * ay);

			// acos gives the angle from the y axis in 0..π, and it is mirrored to 2π−rad when ax
			// is negative to cover the full circle; clamping keeps rounding past ±1 out of acos.
			double cos = ay / g;
			if (cos > 1)
				cos = 1;
			else if (cos < -1)
				cos = -1;

			double rad = Math.acos(cos);	
			
			if (ax < 0)
				rad = 2 * Math.PI - rad;
			// 减去当前界面的旋转角度
			double uiRad = Math.PI / 2 * getWindowManager().getDefaultDisplay().getRotation();		
			rad -= uiRad;
			
			
			
			int uiRot = (int) (180 * rad / Math.PI);	
			int tempAngle = initOrientation(uiRot);
			
			if(tempAngle!=screenRotateAngle){
				Log.i("love", "angle:"+tempAngle);
				screenRotateAngle = tempAngle;				
				screenRotateAngleChange();
			}
			
		}
	}
	public void screenRotateAngleChange(){}
	private int initOrientation(int nAngle){
		int oritentation = 0;
		// Folds the angle into 0..359, so the negative-angle tests never match. For example, 100
		// gives 270, 200 gives 180, 250 gives 90, and -30 becomes 330, which matches no range and
		// keeps 0.
		nAngle = ((nAngle % 360) + 360) % 360;
		if((nAngle<45&&nAngle>0)||(nAngle<0&&nAngle>-45)||nAngle==0){
			oritentation = 0;
		}
		if(nAngle>=45&&nAngle<=135){
			oritentation = 270;
		}
		if(nAngle>135&&nAngle<225){
			oritentation = 180;
		}
		if((nAngle>=225&&nAngle<315)||(nAngle<0&&nAngle<=-45)){
			oritentation = 90;				
		}
		return oritentation;
	}
}
