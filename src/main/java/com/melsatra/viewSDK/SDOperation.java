/*
 * Builds timestamped paths on external storage for camera snapshots and recordings. captureAccess
 * sets both folder paths from the given folder name, then writes the bitmap as a JPEG and returns
 * only its name. recordAccess only creates the video folder and returns a full .avi path for
 * another component to write.
 */
package com.melsatra.viewSDK;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SDOperation {
	private static final String ROOTPATH = Environment.getExternalStorageDirectory().getPath();  
    /**
     * Set by captureAccess; until the first capture, recordAccess records into the app's
     * SmartHomeIPCSheep folder.
     */
    private static String DIRECTORY_CAPTURE;
    private static String DIRECTORY_RECORD = ROOTPATH + "/SmartHomeIPCSheep/video/";
	
	public static String captureAccess(String fileFolderName,String cameraName,Bitmap bitmap) throws IOException {
		String fileName = null;
		// Both paths are rebuilt on every capture, so later recordings go under the folder name of
		// the most recent capture.
		DIRECTORY_CAPTURE = ROOTPATH + "/" +fileFolderName + "/image/";
		DIRECTORY_RECORD = ROOTPATH + "/" +fileFolderName + "/video/";
		
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			// This check comes after the paths are updated, so a call with a null argument still
			// moves future recordings.
			if(cameraName == null || bitmap == null)
				return null;
			
			File fileDir = new File(DIRECTORY_CAPTURE);
			if (!fileDir.exists()) {
				if (!fileDir.mkdirs()) {					
					return null;
				}
			}
			
			// Names have one-second resolution, so a second capture of the same camera within that
			// second overwrites the first file.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = formatter.format(new Date());
			fileName = cameraName + "_" + date + ".jpg";
			String filePath = DIRECTORY_CAPTURE + fileName;
			
			try {
				FileOutputStream fos = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			
		}
		
		// Null when storage is not mounted; otherwise the bare file name without its directory.
		return fileName;
	}
	public static String recordAccess(String cameraName) throws IOException {
		String filePath = null;
		
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			if(cameraName == null)
				return null;
			
			File fileDir = new File(DIRECTORY_RECORD);
			if (!fileDir.exists()) {
				if (!fileDir.mkdirs()) {
					return null;
				}
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = formatter.format(new Date());
			String fileName = date + ".avi";
			filePath = DIRECTORY_RECORD + cameraName + "_" + fileName;			
		}
		
		// Only the directory exists at this point; the file itself is not created here.
		return filePath;
	}
}
