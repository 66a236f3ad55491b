/*
 * Creates the HTTP disk cache in an app-private cache subfolder "data/NetCache", capped at 500 *
 * 1024 * 1024 = 524,288,000 bytes.
 */
package com.dalmero.comment.net;

import com.dalmero.comment.AppContextHolder;

import java.io.File;

import okhttp3.Cache;

public class CacheFactory {

    public static Cache createCache() {
        File cacheDir = new File(AppContextHolder.getAppContext().getCacheDir()
                .getAbsolutePath() + File.separator + "data/NetCache");
        return new Cache(cacheDir, 500 * 1024 * 1024);
    }
}
