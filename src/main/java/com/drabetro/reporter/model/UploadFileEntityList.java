package com.drabetro.reporter.model;

import java.io.Serializable;
import java.util.List;

/**
 * A report saved for background upload, stored as JSON under its name. image, audio and video
 * collect the comma-separated server ids of the files uploaded so far, e.g. "12,15";
 * files are those already on the server and uploadFiles those still to send.
 */
public class UploadFileEntityList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String memberid;
	private String location;
	private String longitude;
	private String latitude;
	private String image;
	private String audio;
	private String video;
	private boolean uploaded;
	private String name;
	private List<FileEntity> files;
	private List<UploadFileEntity> uploadFiles;

	public UploadFileEntityList() {
	}

	/**
	 * Each file in uploadFiles is tagged with this batch's name, which is how the upload service
	 * finds the batch again for a file.
	 */
	public UploadFileEntityList(String title, String content, String memberid, String location,
			String longitude, String latitude, String image, String audio, String video,
			boolean uploaded, String name, List<FileEntity> files, List<UploadFileEntity> uploadFiles) {
		this.title = title;
		this.content = content;
		this.memberid = memberid;
		this.location = location;
		this.longitude = longitude;
		this.latitude = latitude;
		this.image = image;
		this.audio = audio;
		this.video = video;
		this.uploaded = uploaded;
		this.name = name;
		this.files = files;
		this.uploadFiles = uploadFiles;
		if (uploadFiles != null) {
			for (UploadFileEntity file : uploadFiles) {
				file.setName(name);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FileEntity> getFiles() {
		return files;
	}

	public void setFiles(List<FileEntity> files) {
		this.files = files;
	}

	public List<UploadFileEntity> getUploadFiles() {
		return uploadFiles;
	}

	public void setUploadFiles(List<UploadFileEntity> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}
}
