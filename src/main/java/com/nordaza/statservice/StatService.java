/*
 * Provides the static entry points an app calls to start sessions, record pages, counted and timed
 * events, and send registration or login reports. Each path works on the StatModel singleton,
 * often touching its package-visible fields and lists directly rather than calling its methods.
 * startSession asks hasNewBoot whether a new boot began, judged by the stored pid and the gap
 * since lastActiveTime. On a new boot it loads the activity id, counts the boot and merges saved
 * data. endPageOf refreshes lastActiveTime, which is the value that gap check reads.
 */
package com.nordaza.statservice;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 统计服务的入口
 * 
 */
public final class StatService {
	/**
	 * 使用指定的Appkey进行统计
	 * 
	 * @param context
	 *            上下文
	 * @param appkey
	 *            appkey
	 */
	private static void initWithAppKey(final Context context, final String appkey) {
		StatModel.getInstance().updateScreenSize(context);
		StatUtil.setContext(context);
		StatConfig.setAppKey(appkey);

		startSession(context); // 没有手工调用启动session，在此调用
	}

	public static void startStatService(final Context context) {
		StatModel.getInstance().updateScreenSize(context);
		StatUtil.setContext(context);

		startSession(context); // 没有手工调用启动session，在此调用
	}

	private static void startPageOf(Context context) {
		if (context == null) {
			StatUtil.logError("context is null");
			return;
		}

		StatUtil.setContext(context);
		startSession(context); // 没有手工调用启动session，在此调用

		StatModel.getInstance().beginPage(context, context.getClass().getName());
	}

	static void startSession(final Context context) {
		boolean isNewBoot = hasNewBoot();

		if (isNewBoot) {
			StatUtil.logDebug("new boot");
			// 启动检测网络
			StatUtil.updateNetworkState(context);

			// 加载activityId
			StatModel model = StatModel.getInstance();
			// This is the same lookup as StatModel.loadActivityId: the preferences are read only
			// while the id is empty.
			if (!TextUtils.isEmpty(model.activityId)) {
				StatUtil.logInfo("have activity id  " + model.activityId);
			} else {
				model.activityId = context.getSharedPreferences(StatModel.PREFS_NAME, Context.MODE_PRIVATE)
						.getString(StatModel.KEY_ACTIVITY_ID, "");
				StatUtil.logInfo("read activity id  " + model.activityId);
			}
			model.initFilesDir(context);
			StatManager.getInstance().resetTime();
			// onBoot has to follow the activity id load, because its scheduleSave does nothing
			// while the id is empty.
			StatModel.getInstance().onBoot();

			// 加载磁盘数据
			StatModel.loadStoredDataAsync(context);
		}

		// 尝试更新ActivityId
		if (TextUtils.isEmpty(StatModel.getInstance().activityId)) {
			// Runs on every call, new boot or not, for as long as no activity id is known.
			StatManager.getInstance().checkAndUpdateActivityId(context);
		}
	}

	private static boolean hasNewBoot() {
		boolean isNewBoot = false;
		// On the first call in a process, pid -1 marks a new boot; the real pid is then stored, so
		// later calls take the timeout branch.
		if (StatModel.getInstance().pid == -1) {
			isNewBoot = true;
			StatModel.getInstance().pid = android.os.Process.myPid();
		} else {
			long lastTime = StatModel.getInstance().lastActiveTime;
			// A lastActiveTime of -1, which holds until some endPageOf runs, never ends a session.
			// For example, last active at 10000 ms, now 50000 ms and a timeout of 30000 ms give a
			// gap of 40000, which starts a new boot.
			if (lastTime > 0 && (System.currentTimeMillis() - lastTime) > StatConfig.getSessionTimeout()) {
				isNewBoot = true;
				// 清空内存中的统计数据
				StatModel model = StatModel.getInstance();
				// Performs the same clearing as StatModel.reset, done here through the
				// package-visible fields.
				model.lastActiveTime = -1;
				StatModel.beanList.clear();
				StatModel.eventList.clear();
				StatModel.viewList.clear();
				model.bootCount = 0;
				model.bootId = "";
			}
		}
		return isNewBoot;
	}

	private static void endPageOf(Context context) {
		if (context == null) {
			StatUtil.logError("context is null");
			return;
		}

		StatUtil.setContext(context);
		// Stamped before the page is ended; this is the time hasNewBoot measures the session gap
		// from.
		StatModel.getInstance().lastActiveTime = System.currentTimeMillis();

		StatModel.getInstance().endPage(context, context.getClass().getName());
	}

	private static void startPage(Context context, String pageName) {
		if (context == null || TextUtils.isEmpty(pageName)) {
			StatUtil.logError("context or page name is null");
			return;
		}

		StatUtil.setContext(context);
		StatModel.getInstance().beginPage(context, pageName);
	}

	private static void endPage(Context context, String pageName) {
		if (context == null || TextUtils.isEmpty(pageName)) {
			StatUtil.logError("context or page name is null");
			return;
		}

		StatUtil.setContext(context);
		StatModel.getInstance().endPage(context, pageName);
	}

	public static void onEvent(Context context, String eventID, String args) {
		if (context == null) {
			return;
		}
		// A null context returns silently, while an empty eventID or args is logged before
		// returning.
		if (TextUtils.isEmpty(eventID) || TextUtils.isEmpty(args)) {
			StatUtil.logError("eventID is null or args is null");
			return;
		}

		StatModel model = StatModel.getInstance();

		CountEvent bean = new CountEvent();
		bean.eventId = eventID;
		bean.key = args;

		// 如果已存在，累加
		int index = StatModel.getBeanList().indexOf(bean);
		if (-1 != index) {
			CountEvent finded = StatModel.getBeanList().get(index);
			finded.value++;
		} else {
			// 如果不存在，保存
			bean.value++;
			StatModel.getBeanList().add(bean);
		}

		for (AppLifecycleListener l : model.listeners) {
			l.onEvent();
		}
		model.scheduleSave();
	}

	private static void beginEvent(Context context, String eventID, String args) {
		if (context == null) {
			StatUtil.logError("context is null");
			return;
		}
		if (TextUtils.isEmpty(eventID) || TextUtils.isEmpty(args)) {
			StatUtil.logError("eventID is null or args is null");
			return;
		}

		StatModel.getInstance().initFilesDir(context);

		TimedEvent timedEvent = new TimedEvent();
		timedEvent.eventId = eventID;
		timedEvent.key = args;
		timedEvent.startTime = System.currentTimeMillis();

		// 已存在相同收费点，duration不累加
		int index = StatModel.getEventList().indexOf(timedEvent);
		if (-1 != index) {
			TimedEvent finded = StatModel.getEventList().get(index);
			finded.startTime = System.currentTimeMillis();
		} else {
			// 不存在，保留新增
			StatModel.getEventList().add(timedEvent);
		}
	}

	private static void endEvent(Context context, String eventID, String args) {
		if (context == null) {
			StatUtil.logError("context is null");
			return;
		}
		if (TextUtils.isEmpty(eventID) || TextUtils.isEmpty(args)) {
			StatUtil.logError("eventID is null or args is null");
			return;
		}

		StatModel model = StatModel.getInstance();
		model.initFilesDir(context);

		// The list's own lock is held because iterating a synchronized list is not guarded
		// automatically.
		synchronized (StatModel.getEventList()) {
			for (TimedEvent timedEvent : StatModel.getEventList()) {
				if (eventID.equals(timedEvent.eventId) && args.equals(timedEvent.key) && timedEvent.startTime > 0) {
					timedEvent.endTime = System.currentTimeMillis();
					for (AppLifecycleListener l : model.listeners) {
						l.onEventEnd();
					}
					model.scheduleSave();
					break;
				}
			}
		}

	}

	/**
	 * 注册（CPA 归因）：同一活动、同一设备只上报一次
	 */
	public static void trackRegistEvent(Context context) {
		StatUtil.setContext(context);
		// Returns early when StatUtil reports an earlier registration; saveRegistration runs only
		// after the report call returns.
		if (StatUtil.isRepeatRegistration()) {
			return;
		}
		sendCidDmp(context, StatModel.getInstance().activityId, "regist", 1);
		StatUtil.saveRegistration();
	}

	/**
	 * 登录
	 */
	public static void trackLoginEvent(Context context) {
		// Sent on every call, with no repeat check.
		sendCidDmp(context, StatModel.getInstance().activityId, "login", 1);
	}

	// 上报关联关系
	private static void sendCidDmp(Context context, String cid, String category, int value) {
		// An empty activity id or category stops the report and shows a short toast instead of
		// sending.
		if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(category)) {
			Toast.makeText(context, "cid or dmp is null ", Toast.LENGTH_SHORT).show();
			return;
		}

		StatManager.getInstance().reportDmp(context, cid, category, value);
	}
}
