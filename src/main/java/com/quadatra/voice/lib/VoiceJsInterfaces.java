package com.quadatra.voice.lib;

import android.webkit.WebView;

/**
 * 注入 WebView 的 JS 接口（名为 "voiceLib"），持有所在的 WebView 和 QuadaTraLib
 */
public class VoiceJsInterfaces {

    private WebView webView;
    private QuadaTraLib quadaTraLib;

    public void attachWebView(WebView webView, QuadaTraLib quadaTraLib) {
        this.webView = webView;
        this.quadaTraLib = quadaTraLib;
    }

    public void release() {
        webView = null;
        quadaTraLib = null;
    }
}
