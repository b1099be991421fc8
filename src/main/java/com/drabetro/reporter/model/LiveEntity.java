package com.drabetro.reporter.model;

import java.io.Serializable;

/**
 * The server's answer to a new live broadcast, passed on as the "LiveEntity" extra.
 */
public class LiveEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String rtmpname;

	public String getRtmpname() {
		return rtmpname;
	}

	public void setRtmpname(String rtmpname) {
		this.rtmpname = rtmpname;
	}
}
