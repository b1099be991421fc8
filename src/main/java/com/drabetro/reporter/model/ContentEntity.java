/*
 * Holds every value of one manuscript as a nullable string, with only plain getters and setters
 * behind it. No setter checks or converts its argument, so a caller that needs a number, a date or
 * a coordinate must parse the text itself. Nothing is shared between instances. One object can
 * therefore be filled from a server listing or a draft row and passed to another screen whole,
 * through Java serialization.
 */
package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * A manuscript, either listed by the server or kept as a local draft in table_caogao. All
 * values are text; created is the server's timestamp. Passed between screens as the
 * "mContentEntity" extra.
 */
public class ContentEntity implements Serializable {
	/**
	 * The version stays fixed at 1, so objects serialized before a field is added or removed still
	 * deserialize. Any field missing from the stream stays null, and any extra field in the stream
	 * is dropped.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A freshly constructed entity has every one of these fields null, so readers must expect null
	 * for any value the source left out.
	 */
	private String contentid;
	private String siteid;
	private String title;
	private String description;
	private String content;
	private String thumb;
	private String bigthumb;
	private String contentthumb;
	private String author;
	private String url;
	private String created;
	private String createdby;
	private String location;
	/**
	 * The longitude and latitude are kept as text, exactly as they were received. Nothing here
	 * checks that they parse as numbers or fall within a valid range.
	 */
	private String lon;
	private String lat;
	/**
	 * status, audit_step and reject are stored exactly as delivered; this class gives their values
	 * no meaning.
	 */
	private String status;
	private String audit_step;
	private String updated;
	private String updatedby;
	private String reject;

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getBigthumb() {
		return bigthumb;
	}

	public void setBigthumb(String bigthumb) {
		this.bigthumb = bigthumb;
	}

	public String getContentthumb() {
		return contentthumb;
	}

	public void setContentthumb(String contentthumb) {
		this.contentthumb = contentthumb;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreatedby() {
		return createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAudit_step() {
		return audit_step;
	}

	public void setAudit_step(String audit_step) {
		this.audit_step = audit_step;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getUpdatedby() {
		return updatedby;
	}

	public void setUpdatedby(String updatedby) {
		this.updatedby = updatedby;
	}

	public String getReject() {
		return reject;
	}

	public void setReject(String reject) {
		this.reject = reject;
	}
}
