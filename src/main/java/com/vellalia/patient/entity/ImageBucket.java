/*
 * Public mutable holder of a bucket name, an ImageItem list and a count.
 */
package com.vellalia.patient.entity;

import java.util.List;

public class  ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
