package com.drabetro.reporter.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One video attached to a report: the local path, its length in milliseconds and the thumbnail
 * shown in the form. The thumbnail is not serialized.
 */
public class VideoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private long duration;
	private transient Bitmap bitmap;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
