package com.allador.camera;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraListActivity  extends ActionBarActivity {

	ArrayAdapter<String> adapter;
	
	List<String> photoNames = new ArrayList<String>();
	
	/**
	 * Set once when the class loads. The trailing "/" lets file names be appended directly.
	 */
	final static String photoDir = Environment.getExternalStorageDirectory()+"/EKeyCamera/" ;
	
    /**
     * Adds to photoNames without clearing it, so any reload must clear the list and the adapter
     * first.
     */
    public void loadPhotos() {
    	File file = new File(photoDir);
        // Creating a missing folder lets listFiles return an empty array rather than null.
        if (!file.exists()) {
        	file.mkdirs();
        }
        final File[] photoFiles = file.listFiles(new PngFilenameFilter(this));
    	if(photoFiles != null && photoFiles.length>0) {
    		
    		for (File photoFile : photoFiles) {
    			photoNames.add(photoFile.getName());
    		}

    		adapter = new ArrayAdapter<String>(this,
    				 android.R.layout.simple_list_item_1, photoNames); 
    		ListView cameraImgListView = (ListView)findViewById(R.id.android_camera_list);
    		cameraImgListView.setAdapter(adapter);//attach the list with data to the Listview
    		cameraImgListView.setOnItemClickListener(new PhotoItemClickListener(this));
    		
    		
    	}
    	else {
    		TextView noCameraImgRecord =(TextView)this.findViewById(R.id.camera_norecord);
    		noCameraImgRecord.setText(getString(R.string.camera_on_photo));
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.listview_cameraimg);
    	
    	getSupportActionBar().setDisplayShowHomeEnabled(true);
    	getSupportActionBar().setDisplayUseLogoEnabled(true);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setTitle(getString(R.string.camera_img));
    	this.loadPhotos();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar Up arrow closes this screen.
		if(item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
    
}
