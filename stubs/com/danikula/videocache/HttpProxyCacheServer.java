/*
 * Stand-in for the video cache proxy (AndroidVideoCache's HttpProxyCacheServer, which no registry
 * serves): it caches nothing and hands each URL on unchanged.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
