package com.allador.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.allador.main.R;

import java.util.List;

final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

	PreviewSurfaceCallback(MCamera camera) {
        this.camera = camera;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The camera is opened when the surface size is known, not when the surface is created.
		try{ 
			camera.camera = Camera.open(); 
			camera.previewing = true; 
			Camera.Parameters parameters = camera.camera.getParameters();
			List<Camera.Size> supportSize = parameters.getSupportedPreviewSizes();
			// Each match raises width and height, so a later size must cover the previous pick.
			// For example, a 800x480 surface with sizes 1280x720 and then 1920x1080 ends at
			// 1920x1080.
			if(supportSize.size() > 1){
			for(Camera.Size s : supportSize){
				if(width <= s.width && height <= s.height){
				width = s.width;
				height = s.height;
			}
				}
			}
			parameters.setPreviewFrameRate(3); 
			parameters.setPictureFormat(ImageFormat.JPEG); 
			parameters.setPreviewSize(width, height); 
			parameters.setPictureSize(width, height); 
			parameters.setJpegQuality(85); 
			parameters.set("rotation", 90); 
			camera.camera.setParameters(parameters); 
			camera.camera.setPreviewDisplay(holder); 
			camera.camera.startPreview(); 
			// Schedules the shot one second after the preview starts.
			camera.handler.postDelayed(camera.takePictureTask, 1000);
		}catch(Exception e){ 
   // Any failure while opening or configuring the camera shows a toast and closes the activity.
   Toast.makeText(camera.getApplicationContext(), camera.getString(R.string.toast_opencamera_fail) , Toast.LENGTH_SHORT).show();
   camera.finish();
		} 
			
	} 

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	} 

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview before release, then nulls the field so takePhoto skips.
		if(camera.camera!=null) { 
			if(camera.previewing) { 
				camera.camera.stopPreview(); 
				camera.previewing=false; 
			} 
			camera.camera.release(); 
			camera.camera=null; 
		} 
		camera.surfaceView = null;
	} 
	
    private final MCamera camera;

}
