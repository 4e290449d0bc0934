/*
 * Read-only notice data with getters and no setters. fromUid is a boxed Long, so it can be null,
 * while time is a primitive long and stays 0 when never set.
 */
package com.rennolix.entity;

import java.util.List;

/**
 * A notice pushed over the WebSocket: a private one names the user ids it is for in uids, a public
 * one has none; fromUid is the sending user, 0 or none for the system.
 */
public class Notice {
	private String title;
	private String content;
	private long time;
	private List<Long> uids;
	private Long fromUid;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public List<Long> getUids() {
		return uids;
	}

	public Long getFromUid() {
		return fromUid;
	}
}
