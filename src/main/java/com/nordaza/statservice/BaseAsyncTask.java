/*
 * Adapts AsyncTask's varargs doInBackground to a no-argument abstract one that subclasses
 * implement; the final override discards the params.
 */
package com.nordaza.statservice;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 统计的后台任务：doInBackground() 在后台线程执行，onPostExecute 在主线程收到其结果
 */
abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
	Context context;

	protected abstract Object doInBackground();

	@Override
	protected final Object doInBackground(Object... params) {
		return doInBackground();
	}
}
