/*
 * Saves the model's pending data into its filesDir when run, and only logs when nothing is
 * pending.
 */
package com.nordaza.statservice;

final class SaveRunnable implements Runnable {
	 final StatModel model;

	 SaveRunnable(StatModel model) {
		this.model = model;
	}

	@Override
	public final void run() {
		if (model.hasPendingData()) {
			model.saveToFile(model.filesDir);
		} else {
			StatUtil.logDebug("no data no need save data");
		}
	}
}
