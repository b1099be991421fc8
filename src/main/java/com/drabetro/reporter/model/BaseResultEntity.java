/*
 * Serializable result envelope: a boolean state, error and message strings, and a data field
 * holding one CommonEntity, whose 24 string fields are only stored and returned. No method
 * validates or derives anything. State starts false and every object field starts null, so a
 * reader must null-check data and any string it reads.
 */
package com.drabetro.reporter.model;

import java.io.Serializable;

public class BaseResultEntity implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from computing one from the class shape,
	 * so adding or removing fields does not by itself make older serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Typed as the inner CommonEntity, so a value for it must be created through a
	 * BaseResultEntity instance, e.g. result.new CommonEntity(); that instance may be a different
	 * BaseResultEntity from the one it is set on.
	 */
	private CommonEntity data;
	/**
	 * Read through isState, the boolean getter form; it stays false unless set.
	 */
	private boolean state;
	private String error;
	private String message;

	public CommonEntity getData() {
		return data;
	}

	public void setData(CommonEntity data) {
		this.data = data;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Inner, not static: each CommonEntity holds a reference to its enclosing BaseResultEntity,
	 * and serializing it writes that outer object too.
	 */
	public class CommonEntity implements Serializable {
		/**
		 * Each serializable class carries its own serialVersionUID, so this nested class needs its
		 * own fixed value separately from the outer one.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * Unrelated to the outer data field despite the shared name: this one is a plain String,
		 * while BaseResultEntity.data is of this CommonEntity type.
		 */
		private String data;
		private String member;
		private String common;
		private String content;
		private String captcha;
		private String resendsms;
		private String regist;
		private String quicklogin;
		private String cloudlogin;
		private String resetpw;
		private String validsms;
		private String newpw;
		private String sociallogin;
		private String bindlogin;
		private String bindquick;
		private String bindregist;
		private String loginout;
		private String getmember;
		private String bindemail;
		private String bindmobile;
		private String bindsms;
		private String editbasic;
		private String editpw;
		private String editthumb;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getMember() {
			return member;
		}

		public void setMember(String member) {
			this.member = member;
		}

		public String getCommon() {
			return common;
		}

		public void setCommon(String common) {
			this.common = common;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCaptcha() {
			return captcha;
		}

		public void setCaptcha(String captcha) {
			this.captcha = captcha;
		}

		public String getResendsms() {
			return resendsms;
		}

		public void setResendsms(String resendsms) {
			this.resendsms = resendsms;
		}

		public String getRegist() {
			return regist;
		}

		public void setRegist(String regist) {
			this.regist = regist;
		}

		public String getQuicklogin() {
			return quicklogin;
		}

		public void setQuicklogin(String quicklogin) {
			this.quicklogin = quicklogin;
		}

		public String getCloudlogin() {
			return cloudlogin;
		}

		public void setCloudlogin(String cloudlogin) {
			this.cloudlogin = cloudlogin;
		}

		public String getResetpw() {
			return resetpw;
		}

		public void setResetpw(String resetpw) {
			this.resetpw = resetpw;
		}

		public String getValidsms() {
			return validsms;
		}

		public void setValidsms(String validsms) {
			this.validsms = validsms;
		}

		public String getNewpw() {
			return newpw;
		}

		public void setNewpw(String newpw) {
			this.newpw = newpw;
		}

		public String getSociallogin() {
			return sociallogin;
		}

		public void setSociallogin(String sociallogin) {
			this.sociallogin = sociallogin;
		}

		public String getBindlogin() {
			return bindlogin;
		}

		public void setBindlogin(String bindlogin) {
			this.bindlogin = bindlogin;
		}

		public String getBindquick() {
			return bindquick;
		}

		public void setBindquick(String bindquick) {
			this.bindquick = bindquick;
		}

		public String getBindregist() {
			return bindregist;
		}

		public void setBindregist(String bindregist) {
			this.bindregist = bindregist;
		}

		public String getLoginout() {
			return loginout;
		}

		public void setLoginout(String loginout) {
			this.loginout = loginout;
		}

		public String getGetmember() {
			return getmember;
		}

		public void setGetmember(String getmember) {
			this.getmember = getmember;
		}

		public String getBindemail() {
			return bindemail;
		}

		public void setBindemail(String bindemail) {
			this.bindemail = bindemail;
		}

		public String getBindmobile() {
			return bindmobile;
		}

		public void setBindmobile(String bindmobile) {
			this.bindmobile = bindmobile;
		}

		public String getBindsms() {
			return bindsms;
		}

		public void setBindsms(String bindsms) {
			this.bindsms = bindsms;
		}

		public String getEditbasic() {
			return editbasic;
		}

		public void setEditbasic(String editbasic) {
			this.editbasic = editbasic;
		}

		public String getEditpw() {
			return editpw;
		}

		public void setEditpw(String editpw) {
			this.editpw = editpw;
		}

		public String getEditthumb() {
			return editthumb;
		}

		public void setEditthumb(String editthumb) {
			this.editthumb = editthumb;
		}

	}
}
