/*
 * Plain serializable holder of a member's profile fields. Each field is a String with a getter and
 * setter and no checks. Login parses it from the member object of the CMS answer, and being
 * Serializable lets a screen pass it as an Intent extra.
 */
package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * The signed-in member, stored as JSON under "account_info" by AppUtils.saveAccount and read
 * back by AppUtils.loadAccount. The birthday parts are kept as text, e.g. year "1990", month "3".
 */
public class AccountEntity implements Serializable {
	/**
	 * Fixed at 1 so that serialized copies stay readable across builds. It should change only when
	 * a field change breaks compatibility.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The id that the CMS client's member and content calls send as their memberid parameter.
	 */
	private String memberid;
	private String nickname;
	/**
	 * Holds the avatar value, which updateAvatar sends under the same "thumb" name as an uploaded
	 * file id.
	 */
	private String thumb;
	private String mobile;
	private String gender;
	private String year;
	private String month;
	private String day;

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
