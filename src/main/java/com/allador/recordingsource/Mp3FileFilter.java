/*
 * Accepts only names ending in .mp3, the suffix RecordingService gives its files; the match is
 * case-sensitive.
 */
package com.allador.recordingsource;

import java.io.File;
import java.io.FilenameFilter;

class Mp3FileFilter implements FilenameFilter {
  final RecordingListActivity activity;
  
  Mp3FileFilter(RecordingListActivity parent) {
    this.activity = parent;
  }
  
  @Override
  public boolean accept(File dir, String name) {
    return name.endsWith(".mp3");
  }
}
