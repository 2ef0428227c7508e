/*
 * Keeps a JPEG image cache in a folder on external storage. saveBitmap writes an image under a
 * key. getImage reads it back with reduced size and updates its modified time. removeExtraCache
 * deletes the oldest files when the folder grows too large or the card runs low on space. Because
 * reads and writes both set the modified time, eviction removes the entries least recently saved
 * or read.
 */
package com.smarthome.ipcsheep.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileOperationUtil {

    private static final String TAG = "FileOperationUtil";
    private static final String CACHE_DIRECTORY = "/SmartHomeIPCSheep/Cache/";
    /**
     * 10 MB limit on the summed sizes of the files in the cache folder.
     */
    private static final int MAX_CACHE_SIZE = 10 * 1024 * 1024;

    private static final int MB = 1024 * 1024;
    /**
     * 30 MB; with less free space than this, saveBitmap writes nothing and removeExtraCache
     * evicts.
     */
    private static final int LEAST_SIZE_OF_SDCARD = 30 * MB;

    public static Bitmap getImage(String cacheName) {
        //获取文件名
        // The key is used unchanged as the file name, so it must be a valid name. A '/' inside it
        // would point into a subdirectory.
        String path = getCacheDirectory() + "/" + cacheName + ".jpg";
        File file = new File(path);
        if (file.exists()) {
            //产生Bitmap返回
            Bitmap bmp = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Requests a reduced-size decode to cut memory use; a cached image therefore comes
                // back smaller than the one saved.
                options.inSampleSize = 3;
                bmp = BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmp != null) {
                // Updating the time marks the file as recently used, so eviction removes it later
                // than older files.
                updateFileTime(path);
                return bmp;
            } else {
                // A file that fails to decode is deleted, so the next call misses instead of
                // failing again.
                file.delete();
            }
        }
        return null;
    }

    public static void saveBitmap(String cacheName, Bitmap bm) {

        if (bm == null) {
            return;
        }
        
        // Skips the save when free space is below 30 MB, leaving room on the card.
        if (getFreeSpaceOfSdcard() < LEAST_SIZE_OF_SDCARD) {
            return;
        }
        //获取文件名
        String savedImageFileName = cacheName + ".jpg";
        String cachePath = getCacheDirectory();
        File dirFile = new File(cachePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file=new File(cachePath + "/" + savedImageFileName);
        try {
            // createNewFile leaves an existing file in place, and FileOutputStream then truncates
            // it, so saving under the same key overwrites the old image.
            file.createNewFile();
            OutputStream outStream = new FileOutputStream(file);
            try {
                // Always writes at quality 100; the finally block closes the stream even if
                // compress or flush throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
	         Log.w(TAG, "FileNotFoundException");
        } catch (IOException e) {
	         Log.w(TAG, "IOException");
        }
    }

    public static boolean removeExtraCache() {
        File dir = new File(getCacheDirectory());
        File[] files = dir.listFiles();
        // listFiles gives null if the folder is missing or unreadable; the method then reports
        // true without deleting anything.
        if (files == null) {
            return true;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        int dirSize = 0;//计算文件夹的大小
        for (int i = 0; i < files.length; i++) {
            dirSize += files[i].length();
        }
        if (dirSize > MAX_CACHE_SIZE || (getFreeSpaceOfSdcard() < LEAST_SIZE_OF_SDCARD)){
            //获得要删除资源文件数   floor向下取整
            int removeNum = (int) Math.floor(0.4*files.length+1);
            //根据时间的先后排序
            Arrays.sort(files, new Comparator<File>() {
                // Sorts in ascending modified time, so the oldest files come first and are the
                // ones deleted.
                public int compare(File file1, File file2) {
                    return file1.lastModified() > file2.lastModified() ? 1
                            : (file1.lastModified() == file2.lastModified() ? 0 : -1);
                }
            });
            //删除最不常用的文件
            for(int i = 0; i < removeNum; i++) {
                files[i].delete();
            }
            return true;
        }
        // False means neither limit was exceeded, so nothing was removed.
        return false;
    }

    public static void updateFileTime(String path){
        File file=new File(path);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    /**
     * 计算sdcard上的剩余空间
     */
    private static int getFreeSpaceOfSdcard() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes are available blocks times block size. The double-to-int cast clamps at
        // Integer.MAX_VALUE, so a card with more than about 2 GB free still compares correctly
        // against 30 MB.
        double sdFreeSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();

        return (int)sdFreeSize;
    }

    private static String convertUrlToFileName(String url) {
        String[] strs = url.split("/");

        // Keeps the segment after the last '/', e.g. "a/b/c.jpg" gives "c.jpg".
        String savedImageName = strs[strs.length - 1];
        return savedImageName;
    }

    private static String getCacheDirectory() {
        // CACHE_DIRECTORY already starts with '/', so the path has a doubled slash, which File
        // collapses to one.
        String dir = getSDPath() + "/" + CACHE_DIRECTORY;
        return dir;
    }

    private static String getSDPath() {
        File sdDir = null;
        String sdcardPath=null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            sdcardPath =  sdDir.getAbsolutePath();
        }

        // Gives an empty root rather than null when storage is not mounted.
        if (sdcardPath == null) {
            sdcardPath = "";
        }
        return sdcardPath;
    }
}
