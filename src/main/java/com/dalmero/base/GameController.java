/*
 * Runs the game SDK as one process-wide controller that relays game requests (init, track, login,
 * logout, pay) to a presenter and turns the presenter's view callbacks into dialogs, toasts, error
 * reports and responses for the registered GameBaseApiCallback. A draggable floating button on the
 * bound activity opens a menu of control items, and EventBus events open or close account dialogs.
 * The loggedIn flag decides which control items load and when the login dialog comes back. Calls
 * must follow the host activity: bindActivity before the floating button exists, registerEventBus
 * on start paired with the unregister in onStop, and onDestroy to release the activity.
 */
package com.dalmero.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.ControlItem;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.JsInitBean;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.contract.AccountContract;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.events.StringHolder;
import com.dalmero.base.presenter.CorePresenter;
import com.dalmero.base.ui.DialogManager;
import com.dalmero.base.update.UpdateService;
import com.dalmero.base.view.CircleTextImageView;
import com.dalmero.base.view.ControlPopupWindow;
import com.dalmero.base.view.FloatDragPopupWindow;
import com.dalmero.base.view.LoadingDialog;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.storage.AppPreferences;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.PackageInfoUtil;
import com.dalmero.comment.util.ToastUtils;
import com.dalmero.comment.statservice.StatServiceAgent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.Gson;
import com.nordaza.statservice.StatService;

import java.util.ArrayList;
import java.util.List;

public class GameController implements View.OnClickListener, AccountContract.AccountView, ControlPopupWindow.ItemClickListener {
    /**
     * Set once in the constructor; showInit rejects any init result whose appid differs from it.
     */
    private static int appId;
    /**
     * Static, so the update prompt is considered at most once per process; showConfig sets it
     * after the first config that has a result.
     */
    private static boolean updateChecked = false;
    private LoadingDialog loadingDialog;
    private AccountContract.AccountPresenter apiClient;
    /**
     * Chooses which control items load and whether closing an account dialog brings the login
     * dialog back.
     */
    private boolean loggedIn = false;
    private DialogManager uiController;
    private Activity activity;
    /**
     * Allowed API list as text; bindActivity resets it to AppConfig.sdkVersion and showInit
     * replaces it with the server's list.
     */
    private String apis;
    /**
     * Kept from the last pay request because showPayInfo needs it; if it is empty there, payment
     * is refused with a toast.
     */
    private String payParams;
    FloatDragPopupWindow floatWindow;

    private GameBaseApiCallback callback;
    // response sent to the callback when a request fails
    private String emptyResponse = "{\"code\":-1, \"message\":\"Android GameBase Api return empty content\", \"result\":{}}";

    /**
     * Built on first use by getHandler.
     */
    Handler handler;
    /**
     * Menu cache; filled lazily by getControlItems and refilled only by reloadControlItems.
     */
    private List<ControlItem> controlItems = new ArrayList<>();


    /**
     * The holder class is loaded on the first getInstance call, so the constructor runs once and
     * only then, with class initialisation making it thread-safe.
     */
    private static class InstanceHolder {
        private static GameController instance = new GameController();
    }

    /**
     * Reads the application context from AppContextHolder, so GameBaseApi.init must have run
     * before the first getInstance call.
     */
    private GameController() {
        Context context = AppContextHolder.getAppContext();
        String channelName = PackageInfoUtil.getChannelName(context);
        Logger.debug("channelName=" + channelName);
        StatService.startStatService(context);
        appId = AppConfig.getAppIdStatus();
        // Passes this as the view, so every presenter result comes back through the show and
        // showError methods below.
        apiClient = new CorePresenter(
                appId,
                channelName,
                new SdkRepository(),
                this);
        apiClient.onStart();
    }

    public static GameController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each bind resets the API list to the configured value and builds a new floating button for
     * the given activity.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
        apis = AppConfig.sdkVersion;
        uiController = getUiController();
        setupFloatDragController();
    }

    public void setCallback(GameBaseApiCallback callback) {
        this.callback = callback;
    }

    private void setupFloatDragController() {
        Logger.debug("setupFloatDragController");
        // One dimension is used for both the layout params and the popup size, so the button is
        // square.
        int miniSize = getHostActivity().getResources().getDimensionPixelSize(R.dimen.float_drag_controller_size);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(miniSize, miniSize);
        CircleTextImageView item = new CircleTextImageView(getHostActivity());
        item.setBackgroundResource(R.color.base_transparent);
        item.setImageResource(R.mipmap.fab_mini);
        item.setText("菜单");
        item.setLayoutParams(layoutParams);
        floatWindow = new FloatDragPopupWindow.Builder(getHostActivity())
                .setView(item)
                .setSize(miniSize, miniSize)
                .setClickListener(this)
                .build();
    }

    @Override
    public void onClick(View v) {
        // A click on the floating button opens the menu with the cached items.
        showDragFloatLayout(getControlItems());
    }

    private void showDragFloatLayout(List<ControlItem> controlItems) {
        Logger.debug("showDragFloatLayout");
        ControlPopupWindow controlPopupWindow = new ControlPopupWindow.Builder(getHostActivity())
                .setFocusable(true)
                .setOutsideTouchable(false)
                .setItems(controlItems)
                .setClickListener(this)
                .build();
        // Places the menu from the floating button's current offset and size, attached to the
        // activity's decor view.
        controlPopupWindow.showAtAnchor(floatWindow.getOffsetX(),
                floatWindow.getOffsetY(),
                floatWindow.getDragView().getWidth(),
                floatWindow.getDragView().getHeight(),
                getHostActivity().getWindow().getDecorView());
    }

    private List<ControlItem> getControlItems() {
        // Loads only when empty, so a change of login state must go through reloadControlItems to
        // show up.
        if (controlItems.isEmpty()) {
            controlItems.addAll(apiClient.loadControls(loggedIn));
        }
        return controlItems;
    }

    private void reloadControlItems() {
        controlItems.clear();
        controlItems.addAll(apiClient.loadControls(loggedIn));
    }

    @Override
    public void onItemClick(View view) {
        // Each menu item view must carry an Integer tag; tags 1 to 9 map to the actions below and
        // any other value does nothing.
        switch ((int) view.getTag()) {

            case 1:
                ToastUtils.show("正在重载游戏界面");
                dismissDialog();
                break;
            case 2:
                openContactService();
                break;
            case 3:
                logout();
                break;
            case 4:
                openBindPhone();
                break;
            case 5:
                openSafePhone();
                break;
            case 6:
                openBindEmail();
                break;
            case 7:
                openSafeEmail();
                break;
            case 8:
                showOfficialSite();
                break;
            case 9:
                openChangePassword();
                break;
        }
    }

    private void logout() {
        // Clears state before answering, and the "logout" response with an empty value is sent
        // even when no one was logged in.
        clearLoginState();
        executeGameSDKCallback("logout", "");
    }

    @Override
    public void showLoading() {
        // Built on the current activity and reused until hideLoading drops it, so the next
        // showLoading builds one on whatever activity is then current.
        if (loadingDialog == null) {
            loadingDialog =
                    new LoadingDialog.LoadingDialogBuilder(AppContextHolder.getCurrentActivity()).build();
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void setPresenter(AccountContract.AccountPresenter presenter) {
        apiClient = presenter;
    }

    @Override
    public void showLogin() {
        Logger.debug("主动调用登录");
        getUiController().showLoginDialog();
    }

    @Override
    public void showSessionExpired() {
        Logger.debug("登录状态过期，请重新登录");
        ToastUtils.show("登录状态过期，请重新登录");
        // clearLoginState acts only when loggedIn is true, so setting it first makes the saved
        // login clear in every case.
        loggedIn = true; // 冷启动时也清除保存的登录并请用户重新登录
        clearLoginState();
        Logger.setEnabled(true);
    }

    private void clearLoginState() {
        // The guard keeps repeated calls from clearing again or stacking login dialogs once logged
        // out.
        if (loggedIn) {
            loggedIn = false;
            apiClient.clearLoginInfo();
            reloadControlItems();
            getUiController().showLoginDialog();
        }
    }

    @Override
    public void dismissDialog() {

    }

    /**
     * Public refresh used after a successful login.
     */
    public void refreshControlList() {
        reloadControlItems();
        Logger.debug("update ControlListData");
    }

    @Override
    public void showPayInfoError(String s) {
        reportError("API网络请求", "GetPayInfoFail: " + s);
        ToastUtils.show(s);
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        // Refuses when the pay info, its result, or the stored pay parameters are missing.
        if (payInfo == null || payInfo.getResult() == null || TextUtils.isEmpty(payParams)) {
            ToastUtils.show("支付出现异常，请重试");
        } else {
            payInfo.getResult().getTitle();
            payInfo.getResult().getFee_pay();
            // Opens the H5 payment with the prepay id, select URL, the stored request parameters,
            // a literal empty JSON array and the whole PayInfo as JSON.
            getUiController().showH5PaymentDialog(payInfo.getResult().getPrepay_id(),
                    payInfo.getResult().getSelect_url(),
                    payParams,
                    "[]",
                    new Gson().toJson(payInfo));
        }
    }

    @Override
    public void showConfigError(String s) {
        ToastUtils.show(s);
        reportError("API网络请求", "InitConfigError: " + s);
    }

    @Override
    public void showConfig(ConfigResult configResult) {

        ConfigResult.ResultBean resultBean = configResult.getResult();
        if (resultBean == null) {
            return;
        }
        String lastVersion = resultBean.getLast_version();
        Logger.debug("showInitConfigSuccess game");
        // Both values are parsed as int; if either parse fails, lastCode stays 0 and no prompt
        // shows because 0 > 0 is false. For example a last_version of "2018010101" parses larger
        // than 2017120601 and, with a non-empty Android update URL, opens the update dialog.
        if (!updateChecked) {
            int currentVersion = 0;
            int lastCode = 0;
            try {
                currentVersion = Integer.parseInt("2017120601");
                lastCode = Integer.parseInt(lastVersion);
            } catch (Exception e) {
                Logger.error("应用检查更新时版本号解析报错");
                currentVersion = 0;
            }
            if (lastCode > currentVersion) {
                String updateUrl = resultBean.getUpdate_android();
                if (!TextUtils.isEmpty(updateUrl)) {
                    showUpdateDialog("更新提示", "发现新的版本可以安装升级:" + lastVersion, updateUrl);
                }
            }
        }
        // Reached only when the config has a result, so a config without one leaves the check open
        // for the next call.
        updateChecked = true;
    }

    @Override
    public void showPhone(String s) {
        ToastUtils.show(s);
        //启动失败走请求拒绝接口逻辑
        executeGameSDKCallback("init", emptyResponse);
        reportError("API网络请求", "InitSDKFail: " + s);
    }


    @Override
    public void showInit(InitResult initResult) {
        // A missing result or an appid other than the configured one goes down the same failure
        // path as a failed request.
        if (initResult.getResult() == null || initResult.getResult().getAppid() != appId) {
            showPhone("初始化 SDK 验证失败，AppID 不一致");
            return;
        }
        // Later requests are checked against this server-supplied list.
        apis = initResult.getResult().getApis();
        executeGameSDKCallback("init", new Gson().toJson(initResult.getResult()));
    }

    @Override
    public void showAuthCode(String msg) {
        Logger.debug("获取登录授权码成功");
        // Marked logged in before the refresh so the menu loads logged-in items, then the code
        // goes to the game as the "login" response and the stat session starts.
        loggedIn = true;
        refreshControlList();
        executeGameSDKCallback("login", msg);
        startStatSession();
    }

    @Override
    public void showAuthCodeError(String errorMsg) {
        ToastUtils.show(errorMsg);
        Logger.error("获取登录授权码失败 " + errorMsg);
        reportError("API网络请求", "获取登录授权码失败 " + errorMsg);
        //启动失败走请求拒绝接口逻辑
        executeGameSDKCallback("login", emptyResponse);
    }

    /**
     * Cannot be dismissed by back or outside touch; the positive button starts UpdateService with
     * title, detail and URL bundled under "UpdateInfo".
     */
    private void showUpdateDialog(String title, String message, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle args = new Bundle();
                        args.putString("title", "发现新版本");
                        args.putString("detail", "正在下载中");
                        args.putString("url", url);
                        Intent updateIntent = new Intent(AppContextHolder.getCurrentActivity(), UpdateService.class);
                        updateIntent.putExtra("UpdateInfo", args);
                        getHostActivity().startService(updateIntent);
                    }
                })
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    protected void registerEventBus() {
        // Called from onStart; EventBus throws if the same subscriber registers twice, so each
        // call needs the matching unregister in onStop.
        EventBus.getDefault().register(this);
    }

    protected void onRestart() {
        // Restarts the stat session that onStop ended.
        startStatSession();
    }

    protected void onResume() {
        Logger.debug("Game onResume");
        // Skipped until bindActivity has built the floating button, and after onDestroy dropped
        // it.
        if (floatWindow != null) floatWindow.show();
    }

    protected void onPause() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void startStatSession() {
        // A user id of zero or less, such as the -1 fallback, means no session is started.
        long userId = getUserId();
        if (userId > 0) {
            StatServiceAgent.onStart(AppConfig.getAppIdStatus(), String.valueOf(userId));
        }
    }

    protected void onStop() {
        // Ends the stat session and stops event delivery until the next onStart.
        StatServiceAgent.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected void onDestroy() {
        Logger.error("GameController onDestroy");
        // The next getUiController call rebuilds the dialog manager against the host activity.
        releaseUiController();
        // 单例比 activity 活得久：关掉悬浮窗并放开已销毁的 activity
        if (floatWindow != null) floatWindow.dismiss();
        floatWindow = null;
        activity = null;
        // Logging is switched off here and switched back on in showSessionExpired.
        Logger.setEnabled(false);
    }

    private void releaseUiController() {
        uiController = null;
    }

    @Override
    public Activity getHostActivity() {
        // Falls back to the holder's current activity when none is bound, for example after
        // onDestroy cleared it.
        if (activity == null) {
            activity = AppContextHolder.getCurrentActivity();
        }
        return activity;
    }

    @Override
    public boolean isActive() {

        // Also stores the looked-up activity in the field.
        activity = getHostActivity();
        return activity != null && !activity.isFinishing();
    }

    private void requestAuthCode() {
        // Requests an authorization code with the stored token; its result arrives in showAuthCode
        // or showAuthCodeError.
        apiClient.requestAuthCode(appId, apiClient.getToken());
    }

    private void reportError(String scope, String message) {
        StatServiceAgent.reportError(scope, message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onControlEvent(ControlEvent event) {
        // Event 777 marks the user logged out and reloads the menu without clearing saved login
        // info, and returns before any action handling.
        if (event.getEventId() == 777) {
            ToastUtils.show("登录过期，请重新登录。");
            loggedIn = false;
            reloadControlItems();
            return;
        }
        // Event 666 requests an auth code and still falls through to the action checks below.
        if (event.getEventId() == 666) {
            requestAuthCode();
        }
        if (event.getAction() == ControlEvent.Action.OPEN) {
            switch (event.getEventId()) {
                case 801:
                    this.getUiController().showLoginDialog();
                    break;
                case 803:
                    this.getUiController().showConfirmEmailDialog();
                    break;
                case 804:
                    this.getUiController().showChangePasswordDialog();
                    break;
                case 805:
                    this.getUiController().showFindPasswordDialog();
                    break;
                case 806:
                    this.getUiController().showContactServiceDialog();
                    break;
                case 1000:
                    this.getUiController().showBindPhoneDialog();
                    break;
                case 1001:
                    this.getUiController().showBindEmailDialog();
                    break;
                case 1002:
                    this.getUiController().showSafePhoneDialog();
                    break;
                case 1003:
                    this.getUiController().showSafeEmailDialog();
                    break;
                case 1004:
                    this.getUiController().showAccountSecurityDialog();
                    break;
            }
        } else if (event.getAction() == ControlEvent.Action.CLOSED) {
            // Closing these dialogs while logged out brings the login dialog back; the 1000 to
            // 1003 cases also reload the menu.
            switch (event.getEventId()) {
                case 803:
                case 804:
                case 805:
                case 1004:
                    if (!loggedIn) getUiController().showLoginDialog();
                    break;
                case 808:
                    Logger.debug("原生支付页面关闭");
                    break;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                    if (!loggedIn) getUiController().showLoginDialog();
                    reloadControlItems();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(StringHolder stringHolder) {
        Logger.debug("GameActivity onPaymentEvent done " + stringHolder.getValue());
        // The game receives the event's tag, not its value, as the "pay" response.
        executeGameSDKCallback("pay", stringHolder.getTag());
        // After paying, an account with neither phone nor email verified is shown the account
        // security dialog.
        if (!apiClient.isPhoneVerified() && !apiClient.isEmailVerified()) {
            getUiController().showAccountSecurityDialog();
        }
    }

    private void openSafeEmail() {
        getUiController().showSafeEmailDialog();
    }

    private void showOfficialSite() {
        ToastUtils.show("访问官网");
    }

    private void openBindPhone() {
        getUiController().showBindPhoneDialog();
    }

    private void openSafePhone() {
        getUiController().showSafePhoneDialog();
    }

    private void openContactService() {
        getUiController().showContactServiceDialog();
    }

    private void openBindEmail() {
        getUiController().showBindEmailDialog();
    }

    private void openChangePassword() {
        getUiController().showChangePasswordDialog();
    }

    private DialogManager getUiController() {
        // Built lazily on the host activity's fragment manager, so it follows whichever activity
        // getHostActivity returns at that moment.
        if (uiController == null) {
            uiController = new DialogManager(getHostActivity().getFragmentManager());
        }
        return uiController;
    }

    private long getUserId() {
        // Without a presenter the id comes from preferences, defaulting to -1.
        return apiClient != null ? apiClient.getUserId()
                : AppPreferences.getInstance().get("KEY_USER_ID", Long.valueOf(-1L), Long.class).longValue();
    }

    public void executeGameSDKFunction(String api, String paramsString) {
        Logger.debug("executeGameSDKFunction api=" + api + " paramsString=" + paramsString);
        if (!TextUtils.isEmpty(paramsString)) {
            // Strips one leading and one trailing double quote, so an input of "\"{...}\"" becomes
            // {...}; inner quotes stay.
            paramsString = paramsString.replaceAll("^\"|\"$", "");
        }
        // A null api throws here; "init" and "track" are handled before the allow-list check and
        // so always run.
        if (api.equals("init")) {
            try {
                // The parse only logs failures; initSdk receives the raw string either way.
                JsInitBean jsInitBean = new Gson().fromJson(paramsString, JsInitBean.class);
                jsInitBean.getUrl();
            } catch (Exception e) {
                Logger.error(e);
            }
            apiClient.initSdk(paramsString);
        } else if (api.equals("track")) {
            final String trackParams = paramsString;
            // Posted to the handler so the report runs later on the handler's thread, with the
            // user id read at that time.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    StatServiceAgent.reportUpdateGameUserInfo(AppConfig.getAppIdStatus(), String.valueOf(getUserId()), trackParams);
                }
            });
        } else if (TextUtils.isEmpty(apis) || !apis.contains(api)) {
            String errMsg = "允许的apis=" + apis + "，当前请求api=" + api + "未被允许，拒绝执行";
            Logger.debug(errMsg);
            ToastUtils.show(api + " 未被允许，拒绝执行");
            reportError("GAME_JS_SDK", errMsg);
        } else {
            switch (api) {
                case "login":
                    apiClient.requestAuthCode(AppConfig.getAppIdStatus(), apiClient.getToken());
                    break;
                case "logout":
                    // Logout runs only while the host activity exists and is not finishing.
                    if (isActive()) {
                        logout();
                    }
                    break;
                case "pay":
                    // Stored before the request so showPayInfo can pass it to the payment dialog.
                    payParams = paramsString;
                    apiClient.requestPayInfo(payParams);
                    break;
            }
        }
    }

    private Handler getHandler() {
        // A Handler built with no arguments binds to the looper of the thread that first calls
        // this.
        if (handler == null) handler = new Handler();
        return handler;
    }

    private void executeGameSDKCallback(String api, String value) {
        // An empty api name is rejected with a toast; otherwise the response goes to the callback,
        // or is logged and dropped when none is set.
        if (TextUtils.isEmpty(api)) {
            Logger.error("executeGameSDKCallback api is empty");
            ToastUtils.show("拒绝执行该操作");
        } else {
            // the response may carry the login authorization code, so it is not logged
            Logger.debug("executeGameSDKCallback api=" + api);
            if (callback == null) {
                Logger.error("GameBase GameBaseApiCallback not set.");
            } else {
                callback.onSdkCallback(api, value);
            }
        }
    }
}
