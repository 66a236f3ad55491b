/*
 * Connects static calls made from Unity to the ad SDK's banner, interstitial and media ads, and
 * offers screen helpers for tablet, orientation and dp/px checks. Most ad methods cast the given
 * context to an Activity and post their work with runOnUiThread, where it acts on the three shared
 * static ad fields; each such step is skipped while its field is null. The init methods for
 * interstitial and media first destroy and clear any previous instance, then post an init
 * runnable. AdDestroy releases all three ads, and the activity's onDestroy calls it.
 */
package com.galrovel.adsyumi.unity.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yumi.android.sdk.ads.publish.YumiBanner;
import com.yumi.android.sdk.ads.publish.YumiDebug;
import com.yumi.android.sdk.ads.publish.YumiInterstitial;
import com.yumi.android.sdk.ads.publish.YumiMedia;
import com.yumi.android.sdk.ads.publish.YumiSettings;
import com.yumi.android.sdk.ads.publish.enumbean.MediaStatus;
import com.yumi.android.sdk.ads.publish.listener.IYumiBannerListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;
import com.yumi.android.sdk.ads.publish.listener.IYumiMediaListener;

/**
 * Yumi接入的插件
 */
public class AdsPluginActivity extends UnityPlayerActivity {

    private static final String TAG = "AdsPluginActivity";
    private TextView text;
    /**
     * Static, so the activity clears it in onDestroy to stop the field from keeping the view after
     * the activity ends.
     */
    static FrameLayout galrovel_view;

    static YumiBanner banner;
    static IYumiBannerListener bannerListener;
  
    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * context; every argument is passed to AddBannerAdRunnable, which then runs on the UI thread.
     */
    public static void addBannerAd(final Context mContext, final String adId,
			final String channelStr, final String versionStr,
			final boolean isMatchWindowWidth, final String unityCallbackName) {
		Log.d(TAG, "addbannerad");
									((Activity)mContext)
											.runOnUiThread(new AddBannerAdRunnable(
													mContext,
													isMatchWindowWidth, adId,
													channelStr, versionStr,
													unityCallbackName));
         
    }

	/**
	 * Does nothing if no banner exists yet or if AdDestroy has already cleared it.
	 */
	public static void dismissBanner(Context mContext) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (banner != null) {
					banner.dismissBanner();
				}
			}
		});
	}

	public static void resumeBanner(Context mContext) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (banner != null) {
					banner.resumeBanner();
				}
			}
		});
	}

	static YumiInterstitial interstitial;
	static IYumiInterstititalListener interstitialListener;

	public static void initInterstitialAd(final Context mContext,
			final String adId, final String channelStr,
			final String versionStr, final String unityCallbackName) {
		Log.d(TAG, "initInterstitialAd");

		// The old interstitial is released at once on the caller's thread, before the init
		// runnable is queued, so two instances are never held in this field at the same time.
		if (interstitial != null) {
			interstitial.onDestory();
			interstitial = null;
		}
													
		((Activity) mContext)
				.runOnUiThread(new InitInterstitialAdRunnable(mContext, adId,
						channelStr, versionStr, unityCallbackName));

	}

	/**
	 * Runs on the same UI thread as the init runnable, so a request made after initInterstitialAd
	 * from the same thread runs after that init step.
	 */
	public static void requestInterstitial(Activity mContext) {
		Log.d(TAG, "requestInterstitial");
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (interstitial != null) {
					interstitial.requestYumiInterstitial();
				}
			}
		});
	}

	public static void showInterstitialAd(Context mContext) {
		Log.d(TAG, "showInterstitialAd");
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (interstitial != null) {
					interstitial.showInterstitial(false);
				}
			}
		});
	}
    // ==============================视频广告===============================
	static YumiMedia media;
	static IYumiMediaListener mediaListener;

	public static void InitMedia(final Context mContext, final String adId,
			final String channelStr, final String versionStr,
			final String unityCallbackName) {
		Log.d(TAG, "InitMedia");
		if (media != null) {
			media.onDestory();
			media = null;
		}

				((Activity) mContext).runOnUiThread(new InitMediaRunnable(
						mContext, adId, channelStr, versionStr,
						unityCallbackName));

	}

	public static void requestMedia(Activity mContext) {
		Log.d(TAG, "requestMedia");
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (media != null) {
					media.requestYumiMedia();
				}
			}
		});
	}

	/**
	 * Replies to Unity asynchronously through onIsMediaPrepared with the string "true" or "false".
	 * When media is null, or an exception is thrown, Unity gets no reply at all, so callers must
	 * not wait for one.
	 */
	public static void IsMediaPrepared(final Context mContext,
			final String unityCallbackName) {
		if (media != null) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean prepared = media.isMediaPrepared();
						Log.d(TAG, "IsMediaPrepared :" + prepared);
						UnityPlayer.UnitySendMessage(unityCallbackName,
								"onIsMediaPrepared", prepared + "");
					} catch (Exception e) {
					}

				}
			});
		}
	}

	/**
	 * Runs on the caller's thread rather than the UI thread, and returns false while no media
	 * object exists.
	 */
	public static boolean IsMediaPrepared() {
		boolean prepared = false;
		if (media != null) {
			prepared = media.isMediaPrepared();
			Log.d(TAG, "IsMediaPrepared :" + prepared);
		}
		return prepared;
	}

	public static void showMedia(Activity mContext) {
		Log.d(TAG, "showMedia");

		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (media != null) {
					// The returned status is only logged and is not sent back to Unity.
					MediaStatus status = media.showMedia();
					Log.d(TAG, "showMedia :" + status);
				}
			}
		});

	}

	public static void showLog(String data) {
		Log.d(TAG, data);
	}

	public static void showLog(String name, String data) {
		Log.d(name, data);
	}

	public static void startDebugging(Activity mContext, String bSlotID,
			String iSlotID, String mSlotID, String channelStr, String version) {

		YumiSettings.startDebugging(mContext, bSlotID, iSlotID, mSlotID,
				channelStr, version);
	}

	public static void runInDebugMode() {
		YumiDebug.runInDebugMode(true);
	}

	public static void showToast(final Activity mContext, final String desc) {
		Log.d(TAG, "showToast");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();

			}
		});

	}

	public static void CheckPermission() {
		YumiSettings.runInCheckPermission(true);
	}

	public static void setAppIsGooglePlayVersions() {
		YumiSettings.setAppIsGooglePlayVersions(true);

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Ads are released before the view reference is cleared and before the base class tears
		// down the activity.
		AdDestroy();
		galrovel_view = null;

		super.onDestroy();
	}

	// 销毁
	public static void AdDestroy() {
		Log.d(TAG, "AdDestroy");
		if (banner != null) {
			banner.onDestroy();
			banner = null;
		}

		if (interstitial != null) {
			interstitial.onDestory();
			interstitial = null;
		}

		if (media != null) {
			media.onDestory();
			media = null;
		}
	}

	@Override
	public void onBackPressed() {
		// 返回键点击与广告暂停交互
		if (interstitial != null && interstitial.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	// 判断当前Android设备是否是平板
	public static final boolean isTablet(Activity activity) {
		// getRealSize needs API 17, older devices fall back to the approximate check
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return isApproximateTablet(activity.getApplicationContext());
		}

		Point realSize = new Point();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getRealSize(realSize);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		double screenDiagonal = Math.sqrt(Math.pow(realSize.x, 2)
				+ Math.pow(realSize.y, 2));
		// Treats density times 160 as pixels per inch. For example, 1080x1920 at density 3.0 gives
		// a diagonal of about 2202.9 px, divided by 480 this is about 4.59 inches, so the result
		// is not a tablet.
		double screenSize = screenDiagonal / (density * DisplayMetrics.DENSITY_DEFAULT);

		// 8寸以上为平板
		return screenSize >= 8;
	}

	// 根据分辨率判断是否为平板，不精确
	public static final boolean isApproximateTablet(Context context) {
		// widthPixels and heightPixels describe the app's display area rather than the real panel,
		// so this result can come out smaller than the one from getRealSize.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int screenWidth = dm.widthPixels; // 屏幕宽度 px
		int screenHeight = dm.heightPixels; // 屏幕高度 px
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		double screenDiagonal = Math.sqrt(Math.pow(screenWidth, 2)
				+ Math.pow(screenHeight, 2));
		double screenSize = screenDiagonal / (density * DisplayMetrics.DENSITY_DEFAULT);

		// 8寸以上为平板
		return screenSize >= 8;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer; for
		// example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17. Negative inputs are truncated
		// toward zero instead.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * An instance method, unlike dip2px, so it needs an activity object to call. For example, 45
	 * px at density 2.0 gives 22.5 + 0.5, which becomes 23.
	 */
	public int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;

		return (int) (pxValue / scale + 0.5f);
	}

	// 是否为竖屏
	public static final boolean isPortrait(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();

			// A square screen counts as portrait. Any exception falls through, so the method
			// returns false.
			if (dm.widthPixels <= dm.heightPixels) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}

}
