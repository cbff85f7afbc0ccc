package com.allador.camera;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.allador.main.R;

/**
 * Full-screen activity that opens the camera once the surface is ready, takes one photo after a
 * second, saves it and finishes.
 */
public class MCamera extends Activity 
{ 
	SurfaceView surfaceView;
	Handler handler = new Handler();
	String photoDir;
	String photoName;
	/* Handle of camera instance. */ 
	protected Camera camera=null; 
	protected boolean previewing=false;
	Vibrator vibrator = null;
	
	Runnable takePictureTask = new TakePhotoRunnable(this);
	
	final void takePhoto()
	{ 
		if(camera!=null) 
		{ 
			camera.takePicture(null, null, new PictureSaveCallback(this)); 
		} 
	} 

	/* *
	* Initialise activity and create the preview surface */ 
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// This must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFormat(PixelFormat.TRANSLUCENT); 
		setContentView(R.layout.map_video);
	
		surfaceView = (SurfaceView)findViewById(R.id.arc_hf_video_view); 
		SurfaceHolder surfaceHolder = surfaceView.getHolder(); 
		surfaceHolder.addCallback(new PreviewSurfaceCallback(this));
		// Older platforms require push buffers for a camera preview surface; newer ones ignore
		// this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
	} 

	@Override 
	protected void onPause() { 
		super.onPause(); 
	} 

}
