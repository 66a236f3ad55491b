/*
 * Holds the process-wide statistics state in one singleton: three shared lists of counted events,
 * page visits and timed events, plus a boot counter, session timestamps and cached identifiers.
 * Recording methods add or update list entries, notify the registered lifecycle listeners, and
 * call scheduleSave, which debounces a save onto a dedicated handler thread. saveToFile writes
 * bootCount and the finished list entries as one JSON string to statData.st in the given
 * directory. loadFromFile merges that file back into memory and then deletes it. Saving is skipped
 * while the activity id is empty, so the id has to be loaded before data can be saved.
 */
package com.nordaza.statservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 辅助统计模型
 *
 */
public final class StatModel {
	// 次数事件列表
	static volatile List<CountEvent> beanList = Collections.synchronizedList(new ArrayList<CountEvent>());
	// 页面事件记录
	static volatile List<PageRecord> viewList = Collections.synchronizedList(new LinkedList<PageRecord>());
	// 耗时事件记录
	static volatile List<TimedEvent> eventList = Collections.synchronizedList(new LinkedList<TimedEvent>());

	/**
	 * Created eagerly when the class loads, after the three lists above, so the constructor's
	 * handler thread starts on first use of StatModel.
	 */
	public static volatile StatModel INSTANCE = new StatModel();

	/**
	 * These stay 0 until updateScreenSize is called with an Activity; any other Context type
	 * leaves them unchanged.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	// 内存级状态
	// 生命事件监听
	List<AppLifecycleListener> listeners = new ArrayList<AppLifecycleListener>();

	/**
	 * While this is null or empty, scheduleSave does nothing. It is filled from SharedPreferences
	 * by loadActivityId or by StatService.startSession, which reads and writes the field directly.
	 */
	String activityId = null;

	public static List<CountEvent> getBeanList() {
		return beanList;
	}

	public static List<PageRecord> getViewList() {
		return viewList;
	}

	public static List<TimedEvent> getEventList() {
		return eventList;
	}

	/**
	 * A value of -1 means no session has started in this process; StatService.hasNewBoot stores
	 * the real process id here on its first call.
	 */
	int pid;

	/**
	 * Puts the state in the no-session shape: pid and lastActiveTime are -1 and bootId is empty,
	 * which are the values hasNewBoot and reset also rely on.
	 */
	private StatModel() {
		bootCount = 0;
		filesDir = null;

		pid = -1;
		lastActiveTime = -1;
		bootId = "";

		// 计算保存等待时间的handler放在独立线程中
		if (handlerThread == null) {
			// Field initializers run before this body, so handlerThread is null here and each
			// construction starts its own looper thread, named statmodel, on which the delayed
			// saves run.
			handlerThread = new HandlerThread("statmodel");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}
	}

	public static final String PREFS_NAME = "NORDAZA_SF";
	public final static String KEY_ACTIVITY_ID = "activityid";

	public static StatModel getInstance() {
		return INSTANCE;
	}

	private int getPid() {
		return pid;
	}

	private void setPid(int pid) {
		this.pid = pid;
	}

	// 冷启动计数器
	int bootCount;
	/**
	 * Holds the path from Context.getFilesDir, captured once by initFilesDir; reset does not clear
	 * it.
	 */
	String filesDir;

	private int getBootCount() {
		return bootCount;
	}

	private void setBootCount(int bootCount) {
		this.bootCount = bootCount;
	}

	/**
	 * Counts one cold start. The count stays in memory until it is saved, and loadFromFile adds
	 * any stored count to it.
	 */
	public final void onBoot() {
		bootCount++;
		for (AppLifecycleListener l : listeners) {
			l.onAppStart();
		}
		scheduleSave();
	}

	// 震荡期最后一次活跃时间
	long lastActiveTime;

	private long getLastActiveTime() {
		return lastActiveTime;
	}

	private void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	/**
	 * Counting relies on CountEvent.equals: indexOf looks up a fresh probe object, so an equal
	 * entry has its value raised by one, while an unmatched probe is stored with value 1. For
	 * example, recording the same eventId and key twice leaves one entry with value 2, provided
	 * equals matches on those fields.
	 */
	private void addBean(String eventId, String key) {
		CountEvent bean = new CountEvent();
		bean.eventId = eventId;
		bean.key = key;

		// 如果已存在，累加
		int index = beanList.indexOf(bean);
		if (-1 != index) {
			CountEvent finded = beanList.get(index);
			finded.value++;
		} else {
			// 如果不存在，保存
			bean.value++;
			beanList.add(bean);
		}

		for (AppLifecycleListener l : listeners) {
			l.onEvent();
		}
		scheduleSave();
	}

	private void beginPageOf(Context context) {
		beginPage(context, context.getClass().getName());
	}

	/**
	 * Always appends a new record, even when a record for the same page is still open; endPage
	 * then closes them in list order.
	 */
	public final void beginPage(Context context, String pageName) {
		initFilesDir(context);

		PageRecord record = new PageRecord();
		record.pageName = pageName;
		record.startTime = System.currentTimeMillis();

		viewList.add(record);
	}

	private void endPageOf(Context context) {
		endPage(context, context.getClass().getName());
	}

	public final void endPage(Context context, String pageName) {
		initFilesDir(context);

		// Iterating a synchronized list requires holding its lock by hand; without it, a
		// concurrent add from another thread could throw ConcurrentModificationException.
		synchronized (viewList) {
			for (PageRecord view : viewList) {
				// Closes only the first record in list order that has this name, a positive
				// startTime and an endTime below zero, so two begins of one page need two ends.
				if (pageName.equals(view.pageName) && view.startTime > 0 && view.endTime < 0) {
					view.endTime = System.currentTimeMillis();
					for (AppLifecycleListener l : listeners) {
						l.onPageEnd();
					}
					scheduleSave();
					break;
				}
			}
		}
	}

	/**
	 * Unlike beginPage, an equal entry already in the list is reused and only its startTime is
	 * restarted, so repeated begins of an equal event keep a single entry.
	 */
	private void beginEvent(Context context, String eventId, String key) {
		initFilesDir(context);

		TimedEvent timedEvent = new TimedEvent();
		timedEvent.eventId = eventId;
		timedEvent.key = key;
		timedEvent.startTime = System.currentTimeMillis();

		// 已存在相同收费点，duration不累加
		int index = eventList.indexOf(timedEvent);
		if (-1 != index) {
			TimedEvent finded = eventList.get(index);
			finded.startTime = System.currentTimeMillis();
		} else {
			// 不存在，保留新增
			eventList.add(timedEvent);
		}
	}

	private void endEvent(Context context, String eventId, String key) {
		initFilesDir(context);

		synchronized (eventList) {
			for (TimedEvent timedEvent : eventList) {
				// Matches the first entry with the same id and key and a positive start, whether
				// or not it already has an end, so a second end moves endTime forward.
				if (eventId.equals(timedEvent.eventId) && key.equals(timedEvent.key) && timedEvent.startTime > 0) {
					timedEvent.endTime = System.currentTimeMillis();
					for (AppLifecycleListener l : listeners) {
						l.onEventEnd();
					}
					scheduleSave();
					break;
				}
			}
		}
	}

	private String getActivityId() {
		return this.activityId;
	}

	private void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	private void notifyBoot() {
		for (AppLifecycleListener l : listeners) {
			l.onAppStart();
		}
		scheduleSave();
	}

	private void notifyPageEnd() {
		for (AppLifecycleListener l : listeners) {
			l.onPageEnd();
		}
		scheduleSave();
	}

	private void notifyEvent() {
		for (AppLifecycleListener l : listeners) {
			l.onEvent();
		}
		scheduleSave();
	}

	private void notifyEventEnd() {
		for (AppLifecycleListener l : listeners) {
			l.onEventEnd();
		}
		scheduleSave();
	}

	/**
	 * Duplicates are ignored, so each listener is notified once per event.
	 */
	private void addListener(AppLifecycleListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	private void removeListener(AppLifecycleListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}

	/**
	 * SharedPreferences is read only while the field is empty; a missing key yields the empty
	 * default, so later calls read the preferences again.
	 */
	private void loadActivityId(Context context) {
		// 第一次取ActivityId时读配置文件
		if (!TextUtils.isEmpty(activityId)) {
			StatUtil.logInfo("have activity id  " + activityId);
		} else {
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			this.activityId = preferences.getString(KEY_ACTIVITY_ID, "");
			StatUtil.logInfo("read activity id  " + activityId);
		}
	}

	// 首次调用时记录数据目录
	final void initFilesDir(Context context) {
		// Only the first non-empty path is kept; contexts passed in later do not change it.
		if (TextUtils.isEmpty(filesDir)) {
			filesDir = context.getFilesDir().getPath();
		}
	}

	// 清空内存中的统计数据
	private void reset() {
		// StatService.hasNewBoot repeats this clearing inline; filesDir, activityId, pid and
		// listeners are kept.
		lastActiveTime = -1;
		beanList.clear();
		eventList.clear();
		viewList.clear();
		bootCount = 0;
		bootId = "";
	}

	/**
	 * True when anything would be reported: a nonzero boot count or any entry in the three lists.
	 */
	public final boolean hasPendingData() {
		return !(bootCount == 0 && viewList.size() == 0 && eventList.size() == 0 && beanList.size() == 0);
	}

	// 延迟保存（5s的保存周期）
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	/**
	 * Uses one shared instance, so that removeCallbacks in scheduleSave can find and cancel a save
	 * that is still pending.
	 */
	private Runnable saveRunnable = new SaveRunnable(this);

	/**
	 * 在handler中发布一个保存消息，已有待执行的保存时先取消再重新计时
	 */
	final void scheduleSave() {
		// The checks run in order, and each one returns without saving: disabled service, then
		// instant-upload mode, then a missing activity id.
		if (!StatConfig.enabled) {
			StatUtil.logError("StatService is disable!! so dont execute save opreate");
			return;
		}

		if (StatUtil.shouldUploadInstantly()) {
			StatUtil.logDebug("StatModel.postSave isInstantUploadData is true , so dont execute save opreate");
			return;
		}

		if (TextUtils.isEmpty(this.activityId)) {
			StatUtil.logDebug("StatModel.postSave activityId is null , so dont execute save opreate");
			return;
		}

		if (null != handler) {
			StatUtil.logDebug("postSave Data");
			// Debounce: calls at 0 s and 3 s cancel the first post, so a single save runs at 8 s.
			handler.removeCallbacks(this.saveRunnable);
			// 5秒钟之后执行保存
			handler.postDelayed(this.saveRunnable, 5000);
		}
	}

	// 所有Key
	private final String keyBootCount = "bootcount";

	private final String keyBeanList = "statBeanList";
	private final String keyBeanSize = "statBeanSize";
	private final String keyViewPageSize = "statViewPageSize";
	private final String keyEventTimeSize = "statEventTimeSize";
	private final String keyName = "key";
	private final String keyValue = "value";
	private final String keyCount = "count";

	private final String keyViewList = "statViewList";
	private final String keyPageName = "pageName";
	private final String keyTime = "time";

	private final String keyEventTimeList = "statEventTimeList";
	private final String keyEventId = "eventId";
	private final String keyArgs = "args";

	/**
	 * loadFromFile reads this name from the context's files directory, so the data is found only
	 * if saveToFile was given that same directory.
	 */
	private final String fileName = "statData.st";

	/**
	 * 序列化数据到文件
	 * 
	 * @param filePath
	 *            数据文件所在目录
	 */
	void saveToFile(String filePath) {
		DataOutputStream dataOutputStream = null;
		try {
			JSONObject rootObject = new JSONObject();
			// bootCount is always written, even when it is 0, while each list section appears only
			// when its list is non-empty.
			rootObject.put(keyBootCount, bootCount);

			// 处理BeanList
			if (beanList.size() > 0) {
				JSONObject list = new JSONObject();
				rootObject.put(keyBeanList, list);
				synchronized (beanList) {
					for (int i = 0; i < beanList.size(); i++) {
						JSONObject item = new JSONObject();
						CountEvent obj = beanList.get(i);
						item.put(keyName, obj.eventId);
						item.put(keyValue, obj.key);
						item.put(keyCount, obj.value);
						// Items are keyed "0", "1" and so on, because loadFromFile looks them up
						// by index up to the stored size.
						list.put(String.valueOf(i), item);
					}
				}
			}
			// Derived from the written object, so it equals the number of items put in
			// statBeanList, or 0 when that section was left out.
			rootObject.put(keyBeanSize, rootObject.has(keyBeanList) ? rootObject.getJSONObject(keyBeanList).length() : 0);

			// 处理ViewList
			int pageNum = 0;
			if (viewList.size() > 0) {
				JSONObject list = new JSONObject();
				rootObject.put(keyViewList, list);
				synchronized (viewList) {
					for (int i = 0; i < viewList.size(); i++) {
						JSONObject item = new JSONObject();
						PageRecord obj = viewList.get(i);
						long time = obj.getDuration();
						// Records whose getDuration is not positive are skipped, and the counter
						// advances only for written items, so the keys stay contiguous. For
						// example, three records with the middle one skipped give keys "0" and "1"
						// and a statViewPageSize of 2.
						if (time > 0) {
							pageNum++;
							item.put(keyPageName, obj.pageName);
							item.put(keyTime, obj.getDuration());
							list.put(String.valueOf(pageNum - 1), item);
						}
					}
				}
			}
			rootObject.put(keyViewPageSize, pageNum);

			// 处理EventTimeList
			pageNum = 0;
			if (eventList.size() > 0) {
				JSONObject list = new JSONObject();
				rootObject.put(keyEventTimeList, list);
				synchronized (eventList) {
					for (int i = 0; i < eventList.size(); i++) {
						JSONObject item = new JSONObject();
						TimedEvent obj = eventList.get(i);
						long time = obj.getDuration();
						if (time > 0) {
							pageNum++;
							item.put(keyEventId, obj.eventId);
							item.put(keyTime, obj.getDuration());
							item.put(keyArgs, obj.key);
							list.put(String.valueOf(pageNum - 1), item);
						}
					}
				}
			}
			rootObject.put(keyEventTimeSize, pageNum);

			File dataFile = new File(filePath + File.separator + fileName);
			if (!dataFile.exists())
				dataFile.createNewFile();

			String data = rootObject.toString();

			// FileOutputStream truncates the file, so each save replaces the previous contents
			// instead of appending to them.
			dataOutputStream = new DataOutputStream(new FileOutputStream(dataFile));
			try {
				dataOutputStream.writeUTF(data);
			} catch (UTFDataFormatException e) {
				// 超过64KB时分段写入（每段21845字符，编码后不超过65535字节），读取时逐段拼接
				for (int i = 0; i < data.length(); i += 21845)
					dataOutputStream.writeUTF(data.substring(i, Math.min(i + 21845, data.length())));
			}
			StatUtil.logDebug("serialize string is " + data);
		} catch (Exception e) {
			e.printStackTrace();
			StatUtil.logError("StatModel serialize " + e.toString());
		} finally {
			StatUtil.closeOutputStream(dataOutputStream);
		}
	}

	/**
	 * 从数据文件反序列化数据，读取后删除文件
	 * 
	 * @param context
	 * @return 是否读到了需要上报的数据
	 */
	private boolean loadFromFile(Context context) {
		DataInputStream dataInputStream = null;
		boolean ret = false;
		// Builds the path from the context's files directory rather than from the cached filesDir.
		File dataFile = new File(context.getFilesDir().getPath() + File.separator + fileName);
		if (dataFile.exists()) {
			try {
				dataInputStream = new DataInputStream(new FileInputStream(dataFile));
				String jsonString = dataInputStream.readUTF();
				// Joins the chunks written when the JSON was too long for one writeUTF;
				// available() is what tells whether another chunk follows.
				while (dataInputStream.available() > 0)
					jsonString += dataInputStream.readUTF();
				if (!TextUtils.isEmpty(jsonString)) {
					JSONObject object = new JSONObject(jsonString);

					// Stored counts and entries are added to what is already in memory rather than
					// replacing it, so boots and events recorded before the load are kept.
					bootCount += object.optInt(keyBootCount);
					if (bootCount > 0)
						ret = true;

					int beanListSize = object.optInt(keyBeanSize);
					int viewListSize = object.optInt(keyViewPageSize);
					int eventTimeListSize = object.optInt(keyEventTimeSize);
					if (beanListSize > 0) {
						CountEvent event;
						JSONObject itemObject;
						JSONObject list = object.optJSONObject(keyBeanList);
						// Expects keys 0 to size-1 as saveToFile writes them. A missing item makes
						// optJSONObject return null, and the next call then fails into the catch,
						// keeping the items already added.
						for (int i = 0; i < beanListSize; i++) {
							event = new CountEvent();
							itemObject = list.optJSONObject(String.valueOf(i));

							String name = itemObject.optString(keyName);
							String value = itemObject.optString(keyValue);
							int count = itemObject.optInt(keyCount);
							event.value = count;
							event.eventId = name;
							event.key = value;

							beanList.add(event);
						}
						ret = true;
					}

					if (viewListSize > 0) {
						PageRecord record;
						JSONObject itemObject;
						JSONObject list = object.optJSONObject(keyViewList);
						for (int i = 0; i < viewListSize; i++) {
							record = new PageRecord();
							itemObject = list.optJSONObject(String.valueOf(i));

							String name = itemObject.optString(keyPageName);
							long time = itemObject.optLong(keyTime);
							record.pageName = name;
							// Loaded pages carry only the stored duration, with no start or end
							// time.
							record.duration = time;

							viewList.add(record);
						}
						ret = true;
					}

					if (eventTimeListSize > 0) {
						TimedEvent timedEvent;
						JSONObject itemObject;
						JSONObject list = object.optJSONObject(keyEventTimeList);
						for (int i = 0; i < eventTimeListSize; i++) {
							timedEvent = new TimedEvent();
							itemObject = list.optJSONObject(String.valueOf(i));

							String event = itemObject.optString(keyEventId);
							long time = itemObject.optLong(keyTime);
							String args = itemObject.optString(keyArgs);

							timedEvent.eventId = event;
							// Loaded durations go into cachedDuration, not into startTime or
							// endTime.
							timedEvent.cachedDuration = time;
							timedEvent.key = args;

							eventList.add(timedEvent);
						}
						ret = true;
					}

					StatUtil.logDebug("deSerialize string is " + jsonString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				StatUtil.logError("StatModel deserialize " + e.toString());
			} finally {
				StatUtil.closeInputStream(dataInputStream);
				// The file is deleted in every outcome, including parse failures, so its contents
				// are read at most once.
				if (dataFile.exists())
					dataFile.delete();
			}
		}

		return ret;
	}

	/**
	 * 调用异步任务去读文件
	 * 
	 * @param context
	 */
	public static void loadStoredDataAsync(Context context) {
		// Runs loadFromFile off the calling thread; when it reports data, an upload is scheduled
		// with an argument of 0.
		if (!StatConfig.enabled) {
			StatUtil.logError("StatSevice is disable !");
			return;
		}

		LoadTask task = new LoadTask();
		task.context = context;
		task.execute(new Void[0]);
	}

	/**
	 * 从文件中加载的异步任务
	 */
	private final static class LoadTask extends BaseAsyncTask {

		@Override
		protected final Object doInBackground() {
			// context is set by loadStoredDataAsync; scheduleUpload runs only when loadFromFile
			// returned true.
			if (StatModel.getInstance().loadFromFile(context))
				StatManager.getInstance().scheduleUpload(0);
			return null;
		}

	}

	/**
	 * 生成一个bootid
	 */
	String bootId;

	private String getBootId() {
		// The id is drawn from Random on first use and cached until reset empties bootId; a
		// negative draw is negated.
		String ret = "";
		if (!TextUtils.isEmpty(bootId)) {
			StatUtil.logInfo("no need bootid :" + bootId);
			ret = bootId;
		} else {
			Random random = new Random();
			int hash = random.nextInt();
			ret = String.valueOf(hash >= 0 ? hash : -hash);
			StatUtil.logError("bootid :" + ret);
			bootId = ret;
		}

		return ret;
	}

	public static void updateScreenSize(Context context) {
		// Only an Activity supplies a window manager here; any other context leaves the previous
		// size in place.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
	}
}
