/*
 * Holds compile-time constants: a fixed array of sample image URLs, plus nested groups for a
 * developer flag and two string keys.
 */
package com.brarorio.universalimageloader;

public final class Constants {

	private Constants() {
	}

	/** 测试图片地址 */
	public static final String[] IMAGES = new String[] {
			"http://www.sinaimg.cn/dy/slidenews/4_img/2014_50/704_1502763_259801.jpg",
			"http://www.sinaimg.cn/dy/slidenews/4_img/2014_50/704_1502764_565883.jpg",
			"http://www.sinaimg.cn/dy/slidenews/4_img/2014_50/704_1502765_436666.jpg",
			"http://g.hiphotos.baidu.com/album/pic/item/bba1cd11728b47109769514bc3cec3fdfd0323f6.jpg",
			"http://img6.cache.netease.com/photo/0003/2014-12-12/AD9DN2KA00AJ0003.jpg" };

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Both keys share one prefix and differ only in the last segment, so they stay distinct.
	 */
	public static class Extra {
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}
}
