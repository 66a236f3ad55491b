package com.lib.commonlib;

/**
 * The one setting that points every server the code names (account API, statistics, attribution, voice, upload,
 * speech recognition) at another machine, as "host:port". Unset, the code's own addresses stand.
 */
public class ServerSetting {
    public static final String PROPERTY = "game.server";

    public static String get() {
        String server = System.getProperty(PROPERTY);
        return server == null || server.isEmpty() ? null : server;
    }

    /** The url with its scheme, host and port replaced by http://host:port of the setting. */
    public static String url(String url) {
        String server = get();
        if (server == null) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        return "http://" + server + (end < 0 ? "/" : url.substring(end));
    }

    public static String host(String host) {
        String server = get();
        return server == null ? host : server.substring(0, server.lastIndexOf(':'));
    }

    public static int port(int port) {
        String server = get();
        return server == null ? port : Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
    }
}
