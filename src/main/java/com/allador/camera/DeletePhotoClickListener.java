package com.allador.camera;

import android.content.DialogInterface;

import java.io.File;

class DeletePhotoClickListener implements DialogInterface.OnClickListener {
	
	DeletePhotoClickListener(PhotoItemClickListener parent,int position) {
        this.parent = parent;
        this.position = position;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Deletes the file, then rebuilds the list from disk, because positions shift and
		// loadPhotos only appends.
		File photo = new File(CameraListActivity.photoDir +  parent.activity.photoNames.get(position));
		photo.delete();
		parent.activity.photoNames.clear();
		parent.activity.adapter.clear();
		parent.activity.loadPhotos();
    }

	private final PhotoItemClickListener parent;
    private final int position;

}
