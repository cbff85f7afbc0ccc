package com.allador.camera;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Only names ending in lowercase ".png" are listed, so ".PNG" files are skipped.
 */
final class PngFilenameFilter implements FilenameFilter {

	PngFilenameFilter(CameraListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".png");
    }

    private final CameraListActivity activity;

}
