/*
 * A Java side for a native UI layer. It registers with native code on construction and offers
 * methods to read and write a configuration XML file in a directory on external storage. The read
 * method returns the whole file as a string, and the write method creates the directory and file
 * when they are missing. Both methods report failures through their return values and do not
 * throw.
 */
package com.melsatra.MobileClientLib;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibUIInterface {

	public LibUIInterface(){
		// Field initializers such as xmlPath run before this constructor body, so xmlPath is
		// already set when native initialization runs.
		nativeInitUIInterface();
	}
	
	// JAVA调用的JNI接口
	public native void nativeInitUIInterface();
	
	// UI处理JAVA方法
	public boolean javaUIInterfaceInit(){
		System.out.println("javaUIInterfaceInit");
		
		// Always reports false without doing any setup.
		return false;
	}
	
	String xmlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sheep/";
	
	public void javaUIInterfaceFinish(){
		System.out.println("javaUIInterfaceFinish");
	}
	
	public String javaUIGetConfigureXml(){
		// Stays empty if the file is missing or a read fails, so callers get "" rather than an
		// exception.
		String s = "";
		
		try {
			FileInputStream input = new FileInputStream(xmlPath + "list.xml");
			ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream(2048);
			byte[] buf;
			int len = 2048;
			buf = new byte[len];
			int l = 0;
 			// Reads in 2048-byte chunks until read returns -1, so files of any size are gathered
 			// whole into the buffer.
 			while ((l = input.read(buf)) != -1)
 				byteArrayOutputStream.write(buf, 0, l);
 			input.close();
 			buf = byteArrayOutputStream.toByteArray();
 			// Decodes with the platform default charset.
 			s = new String(buf);
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
		
		return s;
	}
	
	/**
	 * The whole msg array is written; len is only printed in the log message.
	 */
	public boolean javaUISetConfigureXml(byte[] msg, int len){
		System.out.println("javaUISetConfigureXml " + msg + ":" + len);
		
		BufferedOutputStream out = null;
		try {
			File path = new File(xmlPath); 
			File file = new File(xmlPath + "list.xml"); 
			try {
				if (!path.exists()) {  
					// mkdir creates only the last directory level, so this works only when the
					// parent storage path already exists.
					path.mkdir();  
				}
				
				// createNewFile returns false when the file already exists. In that case the
				// FileOutputStream below still opens it and truncates it.
				if (file.createNewFile()) {
					System.out.println("createNewFile success");
				}
				
				out = new BufferedOutputStream(new FileOutputStream(file));
				out.write(msg); 
			}  
			catch (Exception e) { 
				e.printStackTrace();  
				// The finally block below still runs before this false is returned, closing any
				// stream that was opened.
				return false;
			} 
		}
		finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}
}
