package com.calsatro.xxyytbkt.application;

/**
 * The app-wide state of the current user and book, held by MyApplication.m_User.
 */
public class NewUserInfo {
    /** True while a signed-in user is stored; the app then runs the stored-user flow. */
    public boolean m_olduser;
    /** True while the app is under store review: paid modules and ads stay hidden. */
    public boolean m_checkstatus;
    /** The current book's id, 0 when no book is chosen. */
    public int m_CurBookid;
    public int m_apkType;
    public String m_apkDetail = "";
    /** The trade number of the order being paid. */
    public String m_CurTradeNo = "";
    /** The signed-in account's id, and the one before a new sign-in. */
    public String m_ID = "";
    public String m_OldID = "";
    /** The state sent with a WeChat request (sign-in or share). */
    public String m_WXstate = "";
}
