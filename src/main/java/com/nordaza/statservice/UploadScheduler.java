package com.nordaza.statservice;

final class UploadScheduler implements Runnable {
	final StatManager outer;

	UploadScheduler(StatManager statManager) {
		this.outer = statManager;
	}

	@Override
	public final void run() {
		StatManager.uploadCachedData();
		this.outer.uploadScheduled = false;
	}
}
