/*
 * Holds one page visit's name and start and end times, from which getDuration derives how long the
 * page was shown.
 */
package com.nordaza.statservice;

/**
 * 页面访问记录
 * 
 */
public final class PageRecord {
	String pageName = null;

	private String getPageName() {
		return pageName;
	}

	private void setPageName(String pageName) {
		this.pageName = pageName;
	}

	long startTime = -1;

	private long getStartTime() {
		return startTime;
	}

	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	long endTime = -1;

	private long getEndTime() {
		return endTime;
	}

	private void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	long duration = 0;

	private void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * A positive stored duration is returned as is; otherwise end minus start is recomputed, and a
	 * negative result, such as end -1 with start 1000, yields 0.
	 */
	public final long getDuration() {
		if (duration > 0)
			return duration;
		duration = endTime - startTime;
		if (duration >= 0)
			return duration;

		return 0;
	}
}
