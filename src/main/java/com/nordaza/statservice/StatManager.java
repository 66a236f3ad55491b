/*
 * Collects cached statistics from StatModel, sends them to the tracking server, and fetches the
 * campaign (activity) id that uploads depend on. The singleton adds itself to StatModel.listeners
 * when it is built. Each lifecycle callback then calls scheduleUpload when
 * StatUtil.shouldUploadInstantly allows it. scheduleUpload posts UploadScheduler on the main
 * looper, and that runnable calls uploadCachedData and then clears uploadScheduled.
 * uploadCachedData moves finished records out of StatModel into an UploadDataTask, which posts a
 * tab-separated text body with retries and puts the records back if no attempt gets HTTP 200.
 * ActivityIdTask and DmpReportTask send GET requests through doHttpGet, using the same
 * StatConfig.retryCount.
 */
package com.nordaza.statservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.lib.commonlib.ServerSetting;

/**
 * 事件监听和管理
 */
public final class StatManager implements AppLifecycleListener {

	/**
	 * Wall-clock milliseconds of the last campaign request. Zero makes the next
	 * checkAndUpdateActivityId call fire, and resetTime restores that state.
	 */
	long lastCampaignRequestTime = 0l; // 上次请求campaign信息的时间
	/**
	 * Eagerly built singleton, so the constructor's listener registration runs when the class
	 * loads.
	 */
	private static StatManager INSTANCE = new StatManager();
	/**
	 * In milliseconds. Also reused as the default upload delay by scheduleDefaultUpload.
	 */
	private static final int SOCKET_TIMEOUT = 10000;
	private static final int CONNECT_TIMEOUT = 10000;
	private Handler uploadHandler = null;
	/**
	 * Volatile because UploadScheduler clears it from the main looper. While it is true,
	 * scheduleUpload returns early instead of posting again.
	 */
	volatile boolean uploadScheduled = false;

	/**
	 * One shared Runnable, so every postDelayed call posts this same object.
	 */
	private Runnable uploadRunnable = new UploadScheduler(this);

	public static StatManager getInstance() {
		return INSTANCE;
	}

	private StatManager() {
		StatModel statModel = StatModel.getInstance();
		// The contains check keeps a second registration from making each callback schedule twice.
		if (!statModel.listeners.contains(this)) {
			statModel.listeners.add(this);
		}
	}

	/**
	 * 获取campaign的ID
	 */
	void checkAndUpdateActivityId(Context context) {
		// 5*60*1000 = 300000 ms. Example: last request at 1,000,000 and a call at 1,200,000 gives
		// 200,000, which is not above 300,000, so no request is made. The time is stamped before
		// the task runs, so a failed request also waits out the five minutes.
		if (System.currentTimeMillis() - lastCampaignRequestTime > 5 * 60 * 1000) {
			lastCampaignRequestTime = System.currentTimeMillis();
			final ActivityIdTask activityIdTask = new ActivityIdTask();
			activityIdTask.context = context;
			activityIdTask.execute(new String[0]);
		}
	}

	/**
	 * All four scheduleUploadOn* methods are identical: they gate on
	 * StatUtil.shouldUploadInstantly and otherwise leave data cached for a later trigger.
	 */
	private void scheduleUploadOnLaunch() {
		if (StatUtil.shouldUploadInstantly()) {
			scheduleDefaultUpload();
		}
	}

	private void scheduleUploadOnEventEnd() {
		if (StatUtil.shouldUploadInstantly()) {
			scheduleDefaultUpload();
		}
	}

	private void scheduleUploadOnPageEnd() {
		if (StatUtil.shouldUploadInstantly()) {
			scheduleDefaultUpload();
		}
	}

	private void scheduleUploadOnEvent() {
		if (StatUtil.shouldUploadInstantly()) {
			scheduleDefaultUpload();
		}
	}

	@Override
	public void onAppStart() {
		scheduleUploadOnLaunch();
	}

	@Override
	public void onPageEnd() {
		scheduleUploadOnPageEnd();
	}

	@Override
	public void onEvent() {
		scheduleUploadOnEvent();
	}

	@Override
	public void onEventEnd() {
		scheduleUploadOnEventEnd();
	}

	/**
	 * 上报数据给dmp
	 */
	public static void reportDmp(Context context, String campaginId,
			String category, int value) {
		// The int value is sent as its decimal string. Retries happen inside the task, and the
		// caller gets no result back.
		DmpReportTask dmpReportTask = new DmpReportTask();
		dmpReportTask.campaignId = campaginId;
		dmpReportTask.category = category;
		dmpReportTask.value = String.valueOf(value);
		dmpReportTask.context = context;
		dmpReportTask.execute(new String[0]);
	}

	/**
	 * 安默认时间上传缓存的数据
	 */
	private void scheduleDefaultUpload() {
		// SOCKET_TIMEOUT is 10000, so a default upload runs ten seconds after the first trigger.
		scheduleUpload(SOCKET_TIMEOUT);
	}

	public final void scheduleUpload(int delay) {
		// When disabled, the method returns before touching uploadScheduled, so a later call after
		// re-enabling can still schedule.
		if (!StatConfig.enabled) {
			StatUtil.logError("StatSevice is disable!");
			return;
		}
		// Example: onEvent at 0 s posts for 10 s. onPageEnd at 3 s hits the else branch and
		// returns, and its data rides along in the 10 s upload. The flag is reset only by
		// UploadScheduler.run.
		if (!uploadScheduled) {
			uploadScheduled = true;
		} else {
			StatUtil.logDebug("PostUploadData must have " + "10"
					+ " seconds left");
			return;
		}

		// Created lazily on the main looper, so the runnable runs on the main thread whichever
		// thread scheduled it.
		if (uploadHandler == null) {
			uploadHandler = new Handler(Looper.getMainLooper());
		}

		uploadHandler.postDelayed(uploadRunnable, delay);
	}

	/**
	 * Returns with the data still cached when nothing is pending or no activity id is known yet. A
	 * later trigger retries after ActivityIdTask stores an id.
	 */
	public static void uploadCachedData() {
		StatUtil.logDebug("HttpManager.asyncUploadData ");
		if (!StatModel.getInstance().hasPendingData()) {
			StatUtil.logDebug("StatModel no Data");
			return;
		}
		if (TextUtils.isEmpty(StatModel.getInstance().activityId)) {
			StatUtil.logDebug("HttpManager.asyncUploadData error: activityid is null");
			return;
		}

		UploadDataTask uploadTask = new UploadDataTask();
		uploadTask.context = StatUtil.getContext();
		// The count events are copied before the source list is cleared. Anything added between
		// these two calls is lost from both.
		uploadTask.customEvents.addAll(StatModel.getBeanList());
		StatModel.getBeanList().clear();
		Iterator<PageRecord> it1 = StatModel.getViewList().iterator();

		// Only page records with a positive duration move. Records whose duration is still zero or
		// less stay in StatModel for a later upload.
		synchronized (StatModel.getViewList()) {
			while (it1.hasNext()) {
				PageRecord activityRecord = it1.next();
				if (activityRecord.getDuration() > 0) {
					uploadTask.pageRecords.add(activityRecord);
					it1.remove();
				}

			}
		}

		// Same rule as for pages: only timed events with a positive duration are taken.
		Iterator<TimedEvent> it2 = StatModel.getEventList().iterator();
		synchronized (StatModel.getEventList()) {
			while (it2.hasNext()) {
				TimedEvent event = it2.next();
				if (event.getDuration() > 0) {
					uploadTask.timedEvents.add(event);
					it2.remove();
				}
			}
		}

		// The boot count is handed to the task and zeroed. restoreRecords adds it back if the
		// upload fails.
		uploadTask.pendingCount = StatModel.getInstance().bootCount;
		StatModel.getInstance().bootCount = 0;

		uploadTask.execute(new Integer[0]);
	}

	/**
	 * Returns null on a protocol or IO error, so callers must check for null before reading the
	 * status. A fresh client with 10 s connect and read timeouts is built for each call.
	 */
	public static HttpResponse doHttpGet(String url, List<BasicNameValuePair> bnvp) {
		HttpResponse response = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

		String reqContent = "";
		// An empty list sends the bare URL. Otherwise pairs are form-encoded, for example [(m, "A
		// B")] becomes "?m=A+B".
		if (!bnvp.isEmpty()) {
			reqContent += "?"
					+ URLEncodedUtils.format(bnvp, "UTF-8");
		}

		StatUtil.logDebug("doHttpGet url " + url + reqContent);

		HttpGet getConnect = new HttpGet(url + reqContent);// 创建HttpGet对象。
		getConnect.setHeader("User-Agent", StatUtil
				.getUserAgent(StatUtil.getContext()));
		HttpClient client = new DefaultHttpClient(httpParams);
		try {
			response = client.execute(getConnect); // 执行GET方法。
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends data as a UTF-8 string entity. Any exception is logged and gives null instead of a
	 * response.
	 */
	public static HttpResponse doHttpPost(String url, String data) {
		HttpResponse response = null;
		BasicHttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		try {
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost request = new HttpPost(url);
			request.setHeader("User-Agent", StatUtil
					.getUserAgent(StatUtil.getContext()));
			StringEntity reqEntity;
			reqEntity = new StringEntity(data, "utf-8");
			request.setEntity(reqEntity);
			response = client.execute(request);
		} catch (Exception e) {
			StatUtil.logDebug("HttpResponse.doHttpPost--- " + e.toString());
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Lets the next checkAndUpdateActivityId call request again without waiting five minutes.
	 */
	void resetTime() {
		lastCampaignRequestTime = 0l;
	}

	/**
	 * Non-static, so it can call the outer scheduleUpload once an id arrives.
	 */
	final class ActivityIdTask extends BaseAsyncTask {

		@Override
		protected final Object doInBackground() {
			StatUtil.logError("doInBackground Process.myTid() "
					+ android.os.Process.myTid());
			String activityId = null;
			try {
				// Up to retryCount attempts. The first non-empty id schedules an upload and
				// returns. An exception ends all retries, and a retryCount of 0 returns null.
				for (int i = 0; i < StatConfig.retryCount; i++) {
					activityId = requestCampaignInfo();
					if (!TextUtils.isEmpty(activityId)) {
						// Schedules with a 1500 ms delay. If an upload is already pending,
						// uploadScheduled makes this a no-op.
						scheduleUpload(1500);
						return activityId;
					} else {
						StatUtil.logError("AsyncTaskGetID getActivityID is null ");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				StatUtil.logError("getActivity id have error " + e.toString());
			}
			return activityId;
		}

		/**
		 * Returns "" unless the response is 200 with success true and a non-empty data field. On
		 * success the id is stored both in StatModel and in preferences.
		 */
		private String requestCampaignInfo() {
			String activityId = "";
			List<BasicNameValuePair> bnvps = new LinkedList<BasicNameValuePair>();
			bnvps
					.add(new BasicNameValuePair("imei", StatUtil
							.getDeviceId(context)));
			bnvps.add(new BasicNameValuePair("mac", StatUtil
					.getMacAddress(context)));
			bnvps.add(new BasicNameValuePair("android-id", StatUtil
					.getAndroidId(context)));
			bnvps.add(new BasicNameValuePair("ak", StatConfig
					.getAppKey(context)));
			bnvps.add(new BasicNameValuePair("ic", StatConfig
					.getIc(context)));
			bnvps
					.add(new BasicNameValuePair("si", String
							.valueOf(Build.VERSION.SDK_INT)));
			bnvps.add(new BasicNameValuePair("sr", String
					.valueOf(Build.VERSION.RELEASE)));
			bnvps.add(new BasicNameValuePair("m", Build.MODEL));
			bnvps.add(new BasicNameValuePair("pkg", StatConfig
					.getPackageName(context)));
			bnvps.add(new BasicNameValuePair("cid", StatConfig
					.getCid()));
			HttpResponse resp = doHttpGet(
					ServerSetting.url("https://i.mb.example/mb_track/get_campaign_info"),
					bnvps);
			if (resp != null) {
				int mStatusCode = resp.getStatusLine().getStatusCode();
				StatUtil.logDebug("AsyncTaskGetId " + mStatusCode);
				if (mStatusCode == HttpStatus.SC_OK) {
					try {
						String content = EntityUtils.toString(resp.getEntity(),
								"utf-8");
						StatUtil.logDebug("AsyncTaskGetId " + content);
						if (!TextUtils.isEmpty(content)) {
							JSONObject jsonObj = new JSONObject(content);
							// optBoolean yields false when success is missing, and the server's
							// message is then only logged.
							if (jsonObj.optBoolean("success")) {
								activityId = jsonObj.optString("data");
								if (!TextUtils.isEmpty(activityId)) {
									StatModel.getInstance().activityId = activityId;
									SharedPreferences sp = context
											.getSharedPreferences(
													StatModel.PREFS_NAME,
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString(
											StatModel.KEY_ACTIVITY_ID,
											activityId);
									// commit writes synchronously and its result is ignored.
									editor.commit();
								}
							} else {
								StatUtil.logDebug("AsyncTaskGetId error info "
										+ jsonObj.optString("message"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return activityId;
		}

	}

	private static final class DmpReportTask extends BaseAsyncTask {
		String otp = "";
		String campaignId = "";
		String category = "";
		String value = "";

		@Override
		protected final Object doInBackground() {
			// The parameter list is rebuilt on every attempt. A null response leaves the status at
			// 0, so it counts as a failure and is retried.
			for (int i = 0; i < StatConfig.retryCount; i++) {
				int mStatusCode = 0;
				List<BasicNameValuePair> bnvps = new LinkedList<BasicNameValuePair>();
				bnvps.add(new BasicNameValuePair("otp", otp));
				bnvps.add(new BasicNameValuePair("cid", campaignId));
				bnvps.add(new BasicNameValuePair("cate", category));
				bnvps.add(new BasicNameValuePair("val", value));
				bnvps.add(new BasicNameValuePair("imei", StatUtil
						.getDeviceId(context)));
				bnvps.add(new BasicNameValuePair("android-id", StatUtil
						.getAndroidId(context)));
				bnvps.add(new BasicNameValuePair("mac", StatUtil
						.getMacAddress(context)));
				bnvps.add(new BasicNameValuePair("pkg", StatConfig
						.getPackageName(context)));
				HttpResponse resp = doHttpGet(
						ServerSetting.url("https://i.mb.example/mb_track/report_dmp"), bnvps);
				if (resp != null) {
					mStatusCode = resp.getStatusLine().getStatusCode();
					StatUtil.logInfo("report dmp "
							+ resp.getStatusLine().toString());
				}
				if (mStatusCode == HttpStatus.SC_OK) {
					break;
				}
			}
			return null;
		}

	}

	/**
	 * uploadCachedData fills these lists and pendingCount before calling execute.
	 */
	private static final class UploadDataTask extends BaseAsyncTask {

		/**
		 * Number of boots moved out of StatModel, sent as the bc field.
		 */
		int pendingCount;
		List<CountEvent> customEvents = new ArrayList<CountEvent>();
		List<PageRecord> pageRecords = new LinkedList<PageRecord>();
		List<TimedEvent> timedEvents = new LinkedList<TimedEvent>();

		@Override
		protected final Object doInBackground() {
			return Boolean.valueOf(uploadWithRetry());
		}

		@Override
		protected final void onPostExecute(Object obj) {
			// The argument is the Boolean that doInBackground returns. Only false triggers a
			// restore.
			restoreRecords(((Boolean) obj).booleanValue());
		}

		/**
		 * Same moving steps as uploadCachedData, but filling this task's own lists.
		 */
		private void collectData() {
			customEvents.addAll(StatModel.getBeanList());
			StatModel.getBeanList().clear();
			Iterator<PageRecord> it1 = StatModel.getViewList().iterator();

			synchronized (StatModel.getViewList()) {
				while (it1.hasNext()) {
					PageRecord activityRecord = it1.next();
					if (activityRecord.getDuration() > 0) {
						pageRecords.add(activityRecord);
						it1.remove();
					}

				}
			}

			Iterator<TimedEvent> it2 = StatModel.getEventList().iterator();
			synchronized (StatModel.getEventList()) {
				while (it2.hasNext()) {
					TimedEvent event = it2.next();
					if (event.getDuration() > 0) {
						timedEvents.add(event);
						it2.remove();
					}
				}
			}

			pendingCount = StatModel.getInstance().bootCount;
			StatModel.getInstance().bootCount = 0;
		}

		/**
		 * The body is rebuilt on each attempt and has these lines: "v:" version, "c:" activity id,
		 * then t=adi, t=bd, t=cec, t=cet and t=pt, each holding tab-separated key=value fields.
		 * The first 200 returns true. An exception or exhausted retries returns false.
		 */
		private Boolean uploadWithRetry() {
			try {
				// Called first so the ns field reads the current StatUtil.networkType.
				StatUtil.updateNetworkState(context);
				for (int i = 0; i < StatConfig.retryCount; i++) {
					StringBuilder body = new StringBuilder();
					body.append("v:").append(StatConfig.sdkVersion).append('\n');
					body.append("c:").append(StatModel.getInstance().activityId).append("\n");
					body.append("t=adi\t").append(
							"cid=" + StatConfig.getCid()
									+ "\tpkg="
									+ StatConfig.getPackageName(context)
									+ "\tak="
									+ StatConfig.getAppKey(context)
									+ "\tic="
									+ StatConfig.getIc(context)
									+ "\tsi="
									+ String.valueOf(Build.VERSION.SDK_INT)
									+ "\tsr="
									+ Build.VERSION.RELEASE
									+ "\tm="
									+ Build.MODEL
									+ "\tns="
									+ StatUtil.networkType
									+ "\tai="
									+ StatUtil.getAndroidId(context)
									+ "\tsw="
									+ StatModel.screenWidth + "\tsh="
									+ StatModel.screenHeight + "\n");
					// 没有bootid时随机生成一个
					StatModel statModel = StatModel.getInstance();
					String bootId;
					// The boot id is generated once and kept in StatModel, so later attempts and
					// uploads reuse it. A negative random number is flipped so the string normally
					// has no sign.
					if (!TextUtils.isEmpty(statModel.bootId)) {
						StatUtil.logInfo("no need bootid :" + statModel.bootId);
						bootId = statModel.bootId;
					} else {
						int nextInt = new Random().nextInt();
						if (nextInt < 0) {
							nextInt = -nextInt;
						}
						statModel.bootId = String.valueOf(nextInt);
						StatUtil.logError("bootid :" + statModel.bootId);
						bootId = statModel.bootId;
					}
					body
							.append("t=bd\tbi=")
							.append(bootId)
							.append("\tbc=").append(pendingCount).append('\n');
					body.append("t=cec\t");
					// Example: eventId "buy", key "color", value 3 adds "e=buy\tk=color\tv=3\t".
					// With no events, the line is just "t=cec\t" and a newline.
					for (CountEvent event : customEvents) {
						body.append("e=" + event.eventId + "\tk=" + event.key
								+ "\tv=" + event.value + "\t");
					}
					body.append('\n');
					body.append("t=cet\t");
					// Timed events send getDuration as the value, not a stored count.
					for (TimedEvent event : timedEvents) {
						body.append("e=" + event.eventId + "\tk="
								+ event.key + "\tv="
								+ event.getDuration()).append('\t');
					}

					body.append('\n');
					body.append("t=pt\t");
					// Pages carry no key field, only name and duration.
					for (PageRecord activity : pageRecords) {
						body.append("e=" + activity.pageName + "\tv="
								+ activity.getDuration() + "\t");
					}
					body.append('\n');

					StatUtil.logDebug("AsyncTaskUploadData.doInBackground \n"
							+ body);
					int mStatusCode = 0;

					HttpResponse resp = doHttpPost(
							ServerSetting.url("https://t.mb.example/mb_track/push"), body
									.toString());

					if (resp != null) {
						mStatusCode = resp.getStatusLine().getStatusCode();
					}
					StatUtil.logDebug("AsyncTaskUploadData " + mStatusCode);

					// Any status other than 200, including 0 for a null response, goes to the next
					// attempt.
					if (mStatusCode == HttpStatus.SC_OK) {
						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				StatUtil.logError("async upload data have error "
						+ e.toString());
			}

			return false;
		}

		@SuppressWarnings("unused")
		private int postPayload() {
			StringBuilder body = new StringBuilder();
			body.append("v:").append(StatConfig.sdkVersion).append('\n');
			body.append("c:").append(StatModel.getInstance().activityId).append("\n");
			body.append("t=adi\t").append(
					"cid=" + StatConfig.getCid()
							+ "\tpkg="
							+ StatConfig.getPackageName(context)
							+ "\tak="
							+ StatConfig.getAppKey(context)
							+ "\tic="
							+ StatConfig.getIc(context)
							+ "\tsi="
							+ String.valueOf(Build.VERSION.SDK_INT)
							+ "\tsr="
							+ Build.VERSION.RELEASE
							+ "\tm="
							+ Build.MODEL
							+ "\tns="
							+ StatUtil.networkType
							+ "\tai="
							+ StatUtil.getAndroidId(context)
							+ "\tsw=" + StatModel.screenWidth + "\tsh="
							+ StatModel.screenHeight + "\n");
			StatModel statModel = StatModel.getInstance();
			String bootId;
			if (!TextUtils.isEmpty(statModel.bootId)) {
				StatUtil.logInfo("no need bootid :" + statModel.bootId);
				bootId = statModel.bootId;
			} else {
				int nextInt = new Random().nextInt();
				statModel.bootId = String.valueOf(nextInt < 0 ? -nextInt : nextInt);
				StatUtil.logError("bootid :" + statModel.bootId);
				bootId = statModel.bootId;
			}
			body.append("t=bd\tbi=")
					.append(bootId)
					.append("\tbc=").append(pendingCount).append('\n');
			body.append("t=cec\t");
			for (CountEvent event : customEvents) {
				body.append("e=" + event.eventId + "\tk=" + event.key + "\tv="
						+ event.value + "\t");
			}
			body.append('\n');
			body.append("t=cet\t");
			for (TimedEvent event : timedEvents) {
				body.append("e=" + event.eventId + "\tk=" + event.key
						+ "\tv=" + event.getDuration()).append('\t');
			}

			body.append('\n');
			body.append("t=pt\t");
			for (PageRecord activity : pageRecords) {
				body.append("e=" + activity.pageName + "\tv="
						+ activity.getDuration() + "\t");
			}
			body.append('\n');

			StatUtil.logDebug("AsyncTaskUploadData.doInBackground \n" + body);
			int mStatusCode = 0;

			HttpResponse resp = doHttpPost(ServerSetting.url("https://t.mb.example/mb_track/push"),
					body.toString());

			if (resp != null) {
				mStatusCode = resp.getStatusLine().getStatusCode();
			}
			StatUtil.logDebug("AsyncTaskUploadData " + mStatusCode);
			return mStatusCode;
		}

		/**
		 * 拼装要上传的数据
		 */
		@SuppressWarnings("unused")
		private String buildPayload() {
			StringBuilder body = new StringBuilder();
			body.append("v:").append(StatConfig.sdkVersion).append('\n');
			body.append("c:").append(StatModel.getInstance().activityId).append("\n");
			body.append("t=adi\t").append(
					"cid=" + StatConfig.getCid()
							+ "\tpkg="
							+ StatConfig.getPackageName(context)
							+ "\tak="
							+ StatConfig.getAppKey(context)
							+ "\tic="
							+ StatConfig.getIc(context)
							+ "\tsi="
							+ String.valueOf(Build.VERSION.SDK_INT)
							+ "\tsr="
							+ Build.VERSION.RELEASE
							+ "\tm="
							+ Build.MODEL
							+ "\tns="
							+ StatUtil.networkType
							+ "\tai="
							+ StatUtil.getAndroidId(context)
							+ "\tsw=" + StatModel.screenWidth + "\tsh="
							+ StatModel.screenHeight + "\n");
			StatModel statModel = StatModel.getInstance();
			String bootId;
			if (!TextUtils.isEmpty(statModel.bootId)) {
				StatUtil.logInfo("no need bootid :" + statModel.bootId);
				bootId = statModel.bootId;
			} else {
				int nextInt = new Random().nextInt();
				statModel.bootId = String.valueOf(nextInt < 0 ? -nextInt : nextInt);
				StatUtil.logError("bootid :" + statModel.bootId);
				bootId = statModel.bootId;
			}
			body
					.append("t=bd\tbi=")
					.append(bootId)
					.append("\tbc=").append(pendingCount).append('\n');

			body.append("t=cec\t");
			for (CountEvent event : customEvents) {
				body.append("e=" + event.eventId + "\tk=" + event.key
						+ "\tv=" + event.value + "\t");
			}
			body.append('\n');

			body.append("t=cet\t");
			for (TimedEvent event : timedEvents) {
				body.append("e=" + event.eventId + "\tk="
						+ event.key + "\tv=" + event.getDuration())
						.append('\t');
			}
			body.append('\n');

			body.append("t=pt\t");
			for (PageRecord activity : pageRecords) {
				body.append("e=" + activity.pageName + "\tv="
						+ activity.getDuration() + "\t");
			}
			body.append('\n');

			return body.toString();
		}

		private void restoreRecords(Boolean success) {
			// On failure the records go back to the end of the StatModel lists. bootCount is added
			// to, not overwritten, so boots counted during the upload are kept. The local lists
			// are cleared afterwards, so this task never re-adds them.
			if (!success) {
				StatModel.getInstance().bootCount += pendingCount;
				if (customEvents.size() > 0)
					StatModel.getBeanList().addAll(customEvents);
				if (pageRecords.size() > 0)
					StatModel.getViewList().addAll(pageRecords);
				if (timedEvents.size() > 0)
					StatModel.getEventList().addAll(timedEvents);
				customEvents.clear();
				pageRecords.clear();
				timedEvents.clear();
			}
		}

	}
}
