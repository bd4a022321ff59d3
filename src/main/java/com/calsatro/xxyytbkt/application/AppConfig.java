package com.calsatro.xxyytbkt.application;

/** Switches of the app's configuration. */
public class AppConfig {

    /** Hides the service WeChat account on the contact screen. */
    public boolean hideWechat;
}
