/*
 * At process start it initialises xUtils, sets up the shared ImageLoader with an unlimited disk
 * cache in DealCacheData.SDPATH, and builds the display options that other code reads from the
 * static field.
 */
package com.welvivik.yy.common;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.data.DealCacheData;
import com.welvivik.yy.coach.entity.BookingTrainning;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class LYJApplication extends Application {
	public static DisplayImageOptions options;
	/** 离线时的签到签退记录，以预约id为键 */
	public static Map<Long, BookingTrainning> bookingTrainningMap = new HashMap<Long, BookingTrainning>();

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		// The disk cache is the folder that "清除缓存" deletes (DealCacheData.SDPATH).
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(DealCacheData.SDPATH)))
				.build());
		// The same placeholder image shows while loading, for an empty uri and on failure, and
		// images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_image)
				.showImageForEmptyUri(R.drawable.icon_image)
				.showImageOnFail(R.drawable.icon_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
