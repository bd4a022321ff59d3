/*
 * Base activity that adds itself to the application object's activity list, binds views through
 * xUtils, optionally sets up an immersive status bar, then runs the initData, initView and
 * setListener hooks in that order. One MediaPlayer is created per activity, reused by every play
 * method for short feedback sounds from raw resources, and released in onDestroy. The activity is
 * also the callback for its wait dialog and keeps at most one such dialog showing. finish hides
 * the soft keyboard.
 */
package com.calsatro.xxyytbkt;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OSUtils;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.view.DialogMaker;

import java.io.IOException;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity implements DialogMaker.DialogCallBack {

    protected Dialog dialog;
    private MediaPlayer root_mediaPlayer;
    /**
     * Request code sent with the record-audio permission request, so a permission result callback
     * can tell this request apart from others.
     */
    private static final int GET_RECODE_AUDIO = 1;
    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Created before the hooks run, so subclasses can already play sounds from initData,
        // initView or setListener.
        root_mediaPlayer = new MediaPlayer();
        // Injection comes before the hooks so annotated views are bound by the time initView uses
        // them.
        x.view().inject(this);//xUtils 注入视图
        if (isImmersionBarEnabled()) {
            initImmersionBar();//沉浸式状态栏
        }

        initData();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (OSUtils.isEMUI3_x() && isImmersionBarEnabled()) {//EMUI3.x 上重新初始化
            ImmersionBar.with(this)
                    .init();
        }
    }

    /**
     * Subclasses return false to skip status bar setup here and in onResume,
     * onConfigurationChanged and onDestroy, which all check this flag.
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * 有状态栏需求的可以复写该方法
     */
    protected void initImmersionBar() {
    }

    protected void initData() {

    }

    protected void initView() {

    }

    protected void setListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (root_mediaPlayer != null) {
            root_mediaPlayer.release();
            root_mediaPlayer = null;
        }
        // Drops the cached system service; hideSoftKeyBoard fetches it again if it is called
        // later.
        mInputMethodManager = null;
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this).destroy();
        }
    }

    /**
     * 显示进度条
     */
    public Dialog showWaitDialog(String strMsg, boolean cancelAble, Object tag) {
        // A new dialog is built only when none exists or the last one is hidden; while one is
        // showing, the new message, cancel flag and tag are ignored and the existing dialog is
        // returned.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogMaker.showCommonWaitDialog(this, strMsg, this, cancelAble, tag);
        }

        return dialog;
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Empty default; subclasses override it to react when the wait dialog, which has this activity
     * as its callback, is cancelled.
     */
    @Override
    public void onCancelDialog(Dialog dialog, Object tag) {

    }

    @Override
    public void onButtonClicked(Dialog dialog, int which, Object tag) {

    }

    /**
     * Raw resources sit inside the APK, so the sound is read through a descriptor plus start
     * offset and length; reset returns the player to its idle state so setDataSource is allowed
     * after an earlier sound, and prepare loads it synchronously before start.
     */
    public void playRightAudio() {
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.correct);
        try {
            root_mediaPlayer.reset();
            root_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            root_mediaPlayer.prepare();
            // The player no longer needs the caller's descriptor once setDataSource has returned,
            // so it is closed after prepare.
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        root_mediaPlayer.start();
    }

    /**
     * Same steps as playRightAudio, with the error sound resource.
     */
    public void playErrorAudio() {
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.error);
        try {
            root_mediaPlayer.reset();
            root_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            root_mediaPlayer.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        root_mediaPlayer.start();
    }

    /**
     * Same steps as playRightAudio, with the ding sound resource.
     */
    public void playRightAudioDing() {
        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.ding_);
        try {
            root_mediaPlayer.reset();
            root_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            root_mediaPlayer.prepare();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        root_mediaPlayer.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status bar setup is applied again after a configuration change that the activity handles
        // itself.
        if (isImmersionBarEnabled()) {
            ImmersionBar.with(this)
                    .init();
        }
    }

    /**
     * Checks if the app has permission to record audio.
     * If the app does not have permission then the user will be prompted to grant it.
     * 检查程序是否有录音授权
     * 如果未授权，提示用户授权
     *
     * @param activity
     */
    public static void verifyAudioPermissions(Activity activity) {
        // Check if we have audio permission
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);

        // The permission is requested only when it is not yet granted; the user's answer arrives
        // later in the activity's permission result callback, tagged with GET_RECODE_AUDIO.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSION_AUDIO,
                    GET_RECODE_AUDIO
            );
        }
    }

    private InputMethodManager mInputMethodManager;

    @Override
    public void finish() {
        super.finish();
        // 关闭Activity时,自动隐藏软键盘
        hideSoftKeyBoard();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        View localView = getCurrentFocus();
        // The service is looked up once and cached for later calls.
        if (null == mInputMethodManager) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (localView != null && mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
