package com.evritec.kuai.imagelodaer;

import android.graphics.Bitmap;

import com.evritec.kuai.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示配置
 */
public class Constants {

	/** 头像、商品、广告: 加载中、空地址和失败时各显示一张占位图 */
	public static final DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/** 地图信息窗的头像: 不设占位图, 保留调用者先放的图标; 缓存在内存中, 再次打开信息窗时直接显示 */
	public static final DisplayImageOptions IM_MAP = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
