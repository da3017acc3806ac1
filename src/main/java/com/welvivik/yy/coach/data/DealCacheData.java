/*
 * Clears locally cached data in two independent ways. delImageCache removes an image cache
 * directory tree on external storage. delSharedPreferences blanks the "info" entry of the six
 * preference files that DownLoadData fills.
 */
package com.welvivik.yy.coach.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class DealCacheData {
	private Context context;
	public static String SDPATH = Environment.getExternalStorageDirectory()+ "/imageloader/Cache/";
	public DealCacheData(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true only when SDPATH exists as a directory. It deletes the plain files directly
	 * inside, empties subdirectories through deleteDir, then removes the directory itself. It
	 * returns false when the path is missing or is not a directory.
	 */
	public Boolean delImageCache() {
		File file = new File(SDPATH);
		if(file != null && file.exists() && file.isDirectory()){
			for (File f : file.listFiles()) {
			if(f.isFile()){f.delete();}
			else if(f.isDirectory()){
				deleteDir(f);
			}
			}
		file.delete();
		return true;
		}
		return false;
		
	}

	// 递归删除子目录及其内容
	private void deleteDir(File dir) {
		// Children go before the directory because File.delete only removes a directory that is
		// already empty.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child);
				} else {
					child.delete();
				}
			}
		}
		dir.delete();
	}

	public void delSharedPreferences() {
		//删除教学记录缓存
		SharedPreferences sp = context.getSharedPreferences("HISTORY_TEACHING_INFO", Context.MODE_PRIVATE);
		// Writes an empty string rather than removing the key, so readers such as
		// HomeFragment.setData, which test for "", treat the entry as no data.
		sp.edit().putString("info", "").commit();
		
		//删除今日课程缓存数据
		SharedPreferences sp_toDayCourse = context.getSharedPreferences("TODAY_COURSE_INFO", Context.MODE_PRIVATE);
		sp_toDayCourse.edit().putString("info", "").commit();
		
		//删除课表
		SharedPreferences sp_courseTable = context.getSharedPreferences("COURSE_TABLE_INFO0", Context.MODE_PRIVATE);
		sp_courseTable.edit().putString("info", "").commit();
		
		SharedPreferences sp_courseTable1 = context.getSharedPreferences("COURSE_TABLE_INFO1", Context.MODE_PRIVATE);
		sp_courseTable1.edit().putString("info", "").commit();
		
		SharedPreferences sp_courseTable2 = context.getSharedPreferences("COURSE_TABLE_INFO2", Context.MODE_PRIVATE);
		sp_courseTable2.edit().putString("info", "").commit();
		
		SharedPreferences sp_courseTable3 = context.getSharedPreferences("COURSE_TABLE_INFO3", Context.MODE_PRIVATE);
		sp_courseTable3.edit().putString("info", "").commit();
	}
}
