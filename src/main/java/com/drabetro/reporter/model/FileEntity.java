package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * A file the server accepted. Image uploads answer with id and url; other uploads answer with
 * a nested data object whose vid becomes the id. path and file_identifier ("image", "audio"
 * or "video") are filled in locally after the upload.
 */
public class FileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String url;
	private String path;
	private String file_identifier;
	private FileData data;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFile_identifier() {
		return file_identifier;
	}

	public void setFile_identifier(String file_identifier) {
		this.file_identifier = file_identifier;
	}

	public FileData getData() {
		return data;
	}

	public void setData(FileData data) {
		this.data = data;
	}

	/**
	 * The nested data object of an audio or video upload answer.
	 */
	public static class FileData implements Serializable {
		private static final long serialVersionUID = 1L;
		private String vid;

		public String getVid() {
			return vid;
		}

		public void setVid(String vid) {
			this.vid = vid;
		}
	}
}
