/*
 * Extracts the zip at zipFile into targetDir: the constructor only stores the two paths, and unZip
 * reads the entries in archive order and copies each file's bytes through one 8 KB buffer.
 */
package com.tortalio.cordova.plugin.appupdate;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压更新包：把zip的每一项写到目标目录下，按需创建目录
 */
public class UnZip {

  public static final String tag = UnZip.class.getName();
  
  private String zipFile;
  private String targetDir;
  
  public UnZip(String zipFile, String targetDir) {
    this.zipFile = zipFile;
    this.targetDir = targetDir;
  }
  
  public void unZip() {
    // Any IOException ends the whole extraction and is only logged, not thrown, so files already
    // written stay on disk and the caller sees no failure.
    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
      byte buf[] = new byte[8192];
      ZipEntry entry;
      while ((entry = zis.getNextEntry()) != null) {
        File file = new File(targetDir, entry.getName());
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        // A file may come without a directory entry of its own, or before it, so the file's parent
        // folders are made here first.
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
          int numread;
          while ((numread = zis.read(buf)) > 0) {
            fos.write(buf, 0, numread);
          }
        }
      }
    } catch (IOException e) {
      Log.e(tag, "unZip err", e);
    }
  }
}
