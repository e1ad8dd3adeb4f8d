/*
 * Keeps one static list of selected ImageItems that all callers read and change together.
 */
package com.vellalia.patient.util;

import java.util.ArrayList;

import com.vellalia.patient.entity.ImageItem;

/**
 * 当前选中（待上传/查看）的图片列表，病历、相册、看图页面共用
 */
public class BitmapListUtil {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
