package com.allador.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ViewPhotoClickListener implements DialogInterface.OnClickListener {
	
	ViewPhotoClickListener(PhotoItemClickListener parent,int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
    	// Opens the file by URI in any image viewer. The position indexes photoNames as it was
    	// when the dialog was built.
    	Uri uri = Uri.parse("file://" + CameraListActivity.photoDir +  parent.activity.photoNames.get(position));
		intent.setDataAndType(uri, "image/*");
		parent.activity.startActivity(intent);
    }

	private final PhotoItemClickListener parent;
    private final int position;

}
