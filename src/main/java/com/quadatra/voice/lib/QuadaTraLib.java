/*
 * Serves as the single process-wide entry point to the voice library. init picks a VoiceParam, or
 * a default one when null, then builds a DefaultVoiceService and initializes it. Every later push,
 * pull, message and volume call is forwarded to that service only while initFlag is set. Calls
 * made before init or after release are not forwarded; instead they dispatch STATUS_HAVE_NOT_INIT
 * through the MessageDispatch singleton, so callers registered with addMessageCallback hear about
 * them. configWebView exposes one shared VoiceJsInterfaces object to page scripts and hands it
 * this singleton. The expected order is init, then the service calls, then release, after which
 * init may run again.
 */
package com.quadatra.voice.lib;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.WebView;

import com.quadatra.voice.lib.contants.VoiceConstant;
import com.quadatra.voice.lib.service.DefaultVoiceService;
import com.quadatra.voice.lib.service.VoiceFileServiceImpl;
import com.quadatra.voice.lib.interfaces.VoiceFileService;
import com.quadatra.voice.lib.interfaces.VoiceService;
import com.quadatra.voice.lib.model.VoiceParam;
import com.quadatra.voice.lib.model.msg.base.BaseMessage;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.VolumeCallback;

/**
 * 单例模式
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class QuadaTraLib implements VoiceService {
    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile QuadaTraLib instance = null;

    /**
     * Gates every forwarding method; it is set only after the inner service's init returns and is
     * cleared by release, so init can run again.
     */
    private boolean initFlag = false;
    private VoiceService mVoiceService;
    private VoiceFileService voiceFileService;
    private VoiceJsInterfaces voiceJsInterfaces;
    private VoiceParam mVoiceParam;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private QuadaTraLib() {
    }

    public static QuadaTraLib getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (QuadaTraLib.class) {
                if (instance == null) {
                    instance = new QuadaTraLib();
                }
            }
        }
        return instance;
    }


    /**
     * voice lib 初始化
     *
     * @param applicationContext context
     * @param appId              appId
     * @param voiceParam         参数
     */
    @Override
    public void init(Context applicationContext, String appId, VoiceParam voiceParam) {
        // Repeated calls while initialized are ignored, including their new appId and param; call
        // release first to apply new settings.
        if (!initFlag) {
            // A null context or an empty appId throws here, before the shared context is stored in
            // CommonLib.
            if (applicationContext == null || TextUtils.isEmpty(appId)) {
                throw new NullPointerException("applicationContext context is null");
            }
            CommonLib.getInstance().setContext(applicationContext);
            if (TextUtils.isEmpty(appId)) {
                throw new NullPointerException("appId is null");
            }

            MLog.i("voice service config");
            // A null param falls back to a default built through VoiceParam.create().builder().
            if (voiceParam == null) {
                mVoiceParam = VoiceParam.create().builder();
            } else {
                mVoiceParam = voiceParam;
            }

            // Every version value, unknown ones included, currently builds the same
            // DefaultVoiceService.
            switch (mVoiceParam.getVersion()) {
                case 1:
                    mVoiceService = new DefaultVoiceService();
                    break;
                case 2:
                    mVoiceService = new DefaultVoiceService();
                    break;
                default:
                    mVoiceService = new DefaultVoiceService();
                    break;
            }

            // If the inner init throws, initFlag stays false and later calls keep reporting that
            // the library is not initialized.
            mVoiceService.init(applicationContext, appId, mVoiceParam);
            initFlag = true;
        }
    }

    /**
     * 释放 voice lib 资源
     */
    @Override
    public void release() {
        // The service is released before the JS bridge. The service object and the cached file
        // service are kept; a later init replaces the service.
        if (initFlag) {
            mVoiceService.release();
            if (voiceJsInterfaces != null) {
                voiceJsInterfaces.release();
            }
            initFlag = false;
        } else {
            // Releasing twice reports a status rather than throwing.
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }


    /**
     * 添加消息回掉
     *
     * @param messageCallback 消息回掉
     */
    public void addMessageCallback(MessageCallback messageCallback) {
        // Works before init because it talks to the MessageDispatch singleton directly; register
        // early to receive not-initialized statuses.
        MessageDispatch.getInstance().addMessageCallback(messageCallback);
    }

    /**
     * 移除消息回掉
     *
     * @param messageCallback 消息回掉
     */
    public void removeMessageCallback(MessageCallback messageCallback) {
        MessageDispatch.getInstance().removeMessageCallback(messageCallback);
    }

    /**
     * 发送Message
     *
     * @param msg 消息体
     * @param <Msg> extends base message
     */
    @Override
    public <Msg extends BaseMessage> void sendMessage(Msg msg) {
        // Same gate as the other forwarding methods: forward when initialized, otherwise emit
        // STATUS_HAVE_NOT_INIT and drop the message.
        if (initFlag) {
            mVoiceService.sendMessage(msg);
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * 开启推流
     */
    @Override
    public void startPush() {
        if (initFlag) {
            mVoiceService.startPush();
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * 停止推流
     */
    @Override
    public void stopPush() {
        if (initFlag) {
            mVoiceService.stopPush();
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * 开启拉取所有流
     */
    @Override
    public void startPull() {
        if (initFlag) {
            mVoiceService.startPull();
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * 停止拉取所有流
     */
    @Override
    public void stopPull() {
        if (initFlag) {
            mVoiceService.stopPull();
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * 开启拉取某个流
     *
     * @param userId userId
     */
    @Override
    public void startPull(String userId) {
        if (initFlag) {
            mVoiceService.startPull(userId);
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * 停止拉去某个流
     *
     * @param userId userId
     */
    @Override
    public void stopPull(String userId) {
        if (initFlag) {
            mVoiceService.stopPull(userId);
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * set volumeCallback
     *
     * @param volumeCallback volume callback
     */
    @Override
    public void setVolumeCallback(VolumeCallback volumeCallback) {
        if (initFlag) {
            mVoiceService.setVolumeCallback(volumeCallback);
        } else {
            MessageDispatch.getInstance().dispatchStatus(VoiceConstant.STATUS_HAVE_NOT_INIT, " voice service have not config");
        }
    }

    /**
     * @return 获取音频文件处理interface
     */
    public VoiceFileService getVoiceFileService() {
        // Unlike the forwarding methods, this throws instead of dispatching a status, so callers
        // must call init first.
        if (!initFlag) {
            throw new RuntimeException("voice service have not config");
        }
        // Created lazily once and reused, also across release and re-init.
        if (voiceFileService == null) {
            voiceFileService = new VoiceFileServiceImpl();
        }
        return voiceFileService;
    }


    /**
     * 配置WebView
     *
     * @param applicationContext 上下文
     * @param webView            webview
     */
    public void configWebView(Context applicationContext, WebView webView) {
        // Does not require init; it only needs the context, which it also stores in CommonLib.
        if (applicationContext == null) {
            throw new NullPointerException("applicationContext context is null");
        }

        CommonLib.getInstance().setContext(applicationContext);
        // With a null WebView, storing the context is the only effect.
        if (webView != null) {
            // One VoiceJsInterfaces object is shared by every configured WebView, and each WebView
            // is passed to it in turn through attachWebView.
            if (voiceJsInterfaces == null) {
                voiceJsInterfaces = new VoiceJsInterfaces();
            }
            // Page scripts reach the bridge under the global name voiceLib.
            webView.addJavascriptInterface(voiceJsInterfaces, "voiceLib");
            // Passing the singleton lets script calls go through the same initFlag checks as
            // native callers.
            voiceJsInterfaces.attachWebView(webView, instance);
        }
    }
}
