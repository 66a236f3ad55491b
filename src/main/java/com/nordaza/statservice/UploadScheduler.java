/*
 * Runnable posted by StatManager.scheduleUpload: it uploads cached data, then clears the
 * scheduling flag.
 */
package com.nordaza.statservice;

final class UploadScheduler implements Runnable {
	final StatManager statManager;

	UploadScheduler(StatManager statManager) {
		this.statManager = statManager;
	}

	@Override
	public final void run() {
		StatManager.uploadCachedData();
		this.statManager.uploadScheduled = false;
	}
}
