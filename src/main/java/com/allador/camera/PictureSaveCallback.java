package com.allador.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.Toast;

import com.allador.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves the shot under EKeyCamera with a timestamp name, then restarts the preview, vibrates and
 * closes the activity.
 */
final class PictureSaveCallback implements Camera.PictureCallback {

	PictureSaveCallback(MCamera camera) {
        this.camera = camera;
    }

	@Override
	public void onPictureTaken(byte[] data, Camera cameraDevice) 
	{
		Bitmap map = BitmapFactory.decodeByteArray(data, 0, data.length); 
		Matrix m = new Matrix();
			// With an identity matrix, this produces an unchanged copy of the same size.
			Bitmap cb = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), m, true); 
			camera.photoDir = Environment.getExternalStorageDirectory().getPath()+"/EKeyCamera/";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");   
			// A 14-digit name with seconds resolution, so two shots within the same second share a
			// name.
			camera.photoName = sdf.format(new Date())+".png";
			File dirFile = new File(camera.photoDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File f = new File(camera.photoDir ,camera.photoName); 
			FileOutputStream fout=null; 
			try{ 
				fout = new FileOutputStream(f); 
				cb.compress(Bitmap.CompressFormat.PNG, 100, fout); 
				fout.close(); 
				cameraDevice.startPreview(); 
			}
			catch(Exception e) 
			{ 
				e.printStackTrace();
				Toast.makeText(camera.getApplicationContext(), camera.getString(R.string.toast_savephoto_fail), Toast.LENGTH_LONG).show();
				camera.finish();
				return;
			} 
			// Reached only when the file was written.
			Toast.makeText(camera.getApplicationContext(), camera.getString(R.string.toast_opencamera_success)
					+","+camera.getString(R.string.toast_image_location)+camera.photoDir+camera.photoName 
					,Toast.LENGTH_LONG).show(); 
			camera.vibrator = (Vibrator)camera.getSystemService(Context.VIBRATOR_SERVICE); 
			camera.vibrator.vibrate(1000); 
			camera.finish();
	}

    private final MCamera camera;

}
