/*
 * Serializable data holder for ad settings: an AdEntity holds one Banner, and the Banner holds
 * three AdContent slots named begin, pause and end. Each slot has enable and restype ints and len,
 * ressource and url strings. No method checks or converts values, and every field is null or 0
 * until set.
 */
package com.drabetro.reporter.model;

import java.io.Serializable;

public class AdEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private Banner banner;

	public Banner getBanner() {
		return banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	/**
	 * Inner, not static, so a Banner is created through an AdEntity instance, such as entity.new
	 * Banner(), and Java serialization writes that enclosing AdEntity along with it.
	 */
	public class Banner implements Serializable {
		private static final long serialVersionUID = 1L;
		private AdContent begin, end, pause;

		public AdContent getBegin() {
			return begin;
		}

		public void setBegin(AdContent begin) {
			this.begin = begin;
		}

		public AdContent getPause() {
			return pause;
		}

		public void setPause(AdContent pause) {
			this.pause = pause;
		}

		public AdContent getEnd() {
			return end;
		}

		public void setEnd(AdContent end) {
			this.end = end;
		}

		/**
		 * Likewise inner to Banner, so each AdContent keeps a reference to the Banner that created
		 * it.
		 */
		public class AdContent implements Serializable {
			private static final long serialVersionUID = 1L;
			private int enable;
			private String len;
			private String ressource;
			private String url;

			public int getEnable() {
				return enable;
			}

			public void setEnable(int enable) {
				this.enable = enable;
			}

			public String getLen() {
				return len;
			}

			public void setLen(String len) {
				this.len = len;
			}

			public String getRessource() {
				return ressource;
			}

			public void setRessource(String ressource) {
				this.ressource = ressource;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			private int restype;

			public int getRestype() {
				return restype;
			}

			public void setRestype(int restype) {
				this.restype = restype;
			}

			@Override
			public String toString() {
				return "AdContent [enable=" + enable + ", len=" + len
						+ ", ressource=" + ressource + ", url=" + url
						+ ", restype=" + restype + "]";
			}

		}
	}
}
