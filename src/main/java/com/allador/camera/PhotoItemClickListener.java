package com.allador.camera;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.allador.main.R;

/**
 * Tapping a photo offers View or Delete. The tapped position is kept and read again when a button
 * is pressed.
 */
class PhotoItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    PhotoItemClickListener(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	// 构建对话框
  
    	new AlertDialog.Builder(activity).setIcon(R.drawable.photos)
    	.setTitle(activity.photoNames.get(position))
    	.setPositiveButton(
    			activity.getString(R.string.camera_img_see),
    			new ViewPhotoClickListener(this,position))
    	.setNegativeButton(activity.getString(R.string.camera_img_del), new DeletePhotoClickListener(this,position)).show();
    }


    final CameraListActivity activity;

}
