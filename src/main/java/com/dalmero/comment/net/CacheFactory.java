package com.dalmero.comment.net;

import com.dalmero.comment.AppContextHolder;

import java.io.File;

import sthttp.c;

public class CacheFactory {

    public static c createCache() {
        File cacheDir = new File(AppContextHolder.getAppContext().getCacheDir()
                .getAbsolutePath() + File.separator + "data/NetCache");
        return new c(cacheDir, 500 * 1024 * 1024);
    }
}
