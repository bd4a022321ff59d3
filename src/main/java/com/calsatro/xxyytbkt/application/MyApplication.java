/*
 * Holds the app-wide state. At process start it sets up xUtils, creates the media cache folder,
 * and rebuilds the current user and book from stored preferences into static fields that screens
 * read and write. It also keeps a video cache proxy, made on first use, and a list of registered
 * activities that finishAllActivity closes together.
 */
package com.calsatro.xxyytbkt.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.calsatro.xxyytbkt.util.SharedUtils;
import com.danikula.videocache.HttpProxyCacheServer;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static Context applicationContext;
    /**
     * Replaced with a fresh object in onCreate, so anything set on the initial instance is
     * dropped.
     */
    public static NewUserInfo m_User = new NewUserInfo();
    /** Folder of the downloaded media, with a trailing slash. */
    public static String m_cachepath = "";
    public static AppConfig appConfig = new AppConfig();
    private static HttpProxyCacheServer proxy;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        x.Ext.init(this);
        m_cachepath = getCacheDir().getAbsolutePath() + "/media/";
        // Made at start so media can be written into it; when the folder already exists, mkdirs
        // leaves it as it is.
        new java.io.File(m_cachepath).mkdirs();
        m_User = new NewUserInfo();
        String user = SharedUtils.getUser(this);
        // A stored user counts only when it is neither empty nor the empty JSON object "{}".
        m_User.m_olduser = !(user.equals("") || user.equals("{}"));
        m_User.m_ID = SharedUtils.getUserId(this);
        try {
            // A stored book id that is not a number, including an empty one, falls back to 0.
            m_User.m_CurBookid = Integer.parseInt(SharedUtils.getBookId(this));
        } catch (NumberFormatException e) {
            m_User.m_CurBookid = 0;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static HttpProxyCacheServer getProxy() {
        // Made on the first call from applicationContext, which is set in onCreate. Later calls
        // return the same server.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(applicationContext);
        }
        return proxy;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Activities leave the list only here, and the clear comes after the loop so that every
        // registered activity is visited first.
        activities.clear();
    }

    public void AppExit() {
        finishAllActivity();
    }
}
