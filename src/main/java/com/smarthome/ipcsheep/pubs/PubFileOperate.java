/*
 * Builds the app's folder paths on external storage from a root read once when the class loads,
 * and reports whether that storage is mounted. createDirectory joins the root with each relative
 * path and creates any folder that is missing. mkdirs also creates missing parents, so the order
 * of the five blocks does not matter.
 */
package com.smarthome.ipcsheep.pubs;

import android.os.Environment;

import java.io.File;

public class PubFileOperate {
	
	/**
	 * Read once at class load, so a path built from it does not follow later changes in storage
	 * state.
	 */
	public final static String sdPath=Environment.getExternalStorageDirectory().getPath();;
	public final static String dirName="/SmartHomeIPCSheep";
	public final static String dirPicName="/SmartHomeIPCSheep/pic/";
	public final static String dirSnatchPicName="/SmartHomeIPCSheep/snatch/";
	public final static String dirPhotoName="/SmartHomeIPCSheep/image/";
	public final static String dirPhotoCache="/SmartHomeIPCSheep/Cache/";

    public boolean hasSdCard() {
	    	boolean sResult;
	        String state=Environment.getExternalStorageState();
	        // Only the fully mounted state counts; any other state, such as a read-only mount,
	        // gives false.
	        if (state.equals(Environment.MEDIA_MOUNTED)) {
	        	sResult= true;
	        } else{
	        	sResult= false;
	        }
	        return sResult;    
    }  

    public void createDirectory() {
    	String path;File dirFile;
    	
		// Joining the root with a relative path that starts with '/' gives an absolute path under
		// the storage root.
		path=sdPath+dirName;
		dirFile=new File(path);
		if(!dirFile.exists())
			dirFile.mkdirs();
		
		path=sdPath+dirPicName;
		dirFile=new File(path);
		if(!dirFile.exists())
			dirFile.mkdirs();
		
		path=sdPath+dirSnatchPicName;
		dirFile=new File(path);
		if(!dirFile.exists())
			dirFile.mkdirs();
		
		path=sdPath+dirPhotoName;
		dirFile=new File(path);
		if(!dirFile.exists())
			dirFile.mkdirs();
		
		path=sdPath+dirPhotoCache;
		dirFile=new File(path);
		if(!dirFile.exists())
			dirFile.mkdirs();
    }  
}
