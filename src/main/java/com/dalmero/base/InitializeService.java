package com.dalmero.base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dalmero.comment.AppConfig;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.PackageInfoUtil;
import com.dalmero.comment.statservice.StatServiceAgent;
import com.nordaza.statservice.StatConfig;

/**
 * An {@link IntentService} subclass that runs the statistics initialization
 * on a separate handler thread.
 */
public class InitializeService extends IntentService {
    private static final String ACTION_INIT = "com.dalmero.game.service.action.INIT";

    public InitializeService() {
        super("InitializeService");
    }

    /**
     * Starts this service to run the initialization. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startInit(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INIT.equals(action)) {
                handleInit();
            }
        }
    }

    private void handleInit() {
        Logger.debug("InitializeService handleActionInit begin " + System.currentTimeMillis());
        Context context = getApplicationContext();
        String channelName = PackageInfoUtil.getChannelName(context);
        StatServiceAgent.init(AppConfig.getAppIdStatus());
        StatConfig.setAppKey(AppConfig.packageName);
        StatConfig.setCustomorId(AppConfig.deviceId);
        StatConfig.setInstallChannel(channelName);
        Logger.debug("InitializeService handleActionInit end " + System.currentTimeMillis());
    }

}
