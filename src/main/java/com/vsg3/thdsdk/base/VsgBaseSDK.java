/*
 * Defines the contract a channel adapter implements: login, logout, pay, role reporting, exit and
 * forwards of Activity lifecycle calls, all abstract. A subclass reports results by calling the
 * protected onVsg* helpers, which pass them to the single VsgListener the game set. Each helper
 * does nothing while no listener is set, so results produced before setVsgListener are dropped
 * rather than queued.
 */
package com.vsg3.thdsdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.vsg3.com.vsgsdk.util.VsgLog;

/**
 * 渠道SDK基类: 渠道实现各接口, 结果交给游戏设置的监听
 */
public abstract class VsgBaseSDK {

    /**
     * Same tag text that VsgLog uses for its errors.
     */
    protected static final String TAG = "VsgSDK";

    /**
     * 游戏接收渠道结果
     */
    public interface VsgListener {
        void onLoginSuccess(Bundle bundle);

        void onSwitchAccount();

        void onExitSuccess(Bundle bundle);

        void onPaySuccess(Bundle bundle);

        void onPayError(Bundle bundle);
    }

    /**
     * Only one listener is held; a later setVsgListener replaces it, and passing null silences
     * every result.
     */
    private VsgListener listener;

    public void setVsgListener(VsgListener listener) {
        this.listener = listener;
    }

    protected void debug(String tag, String msg) {
        VsgLog.debug(tag, msg);
    }

    /**
     * The null check lets a subclass report results without knowing whether the game registered a
     * listener.
     */
    protected void onVsgLoginSuccess(Bundle bundle) {
        if (listener != null) listener.onLoginSuccess(bundle);
    }

    protected void onVsgSwitchAccount() {
        if (listener != null) listener.onSwitchAccount();
    }

    protected void onVsgExitSuccess(Bundle bundle) {
        if (listener != null) listener.onExitSuccess(bundle);
    }

    protected void onVsgPaySuccess(Bundle bundle) {
        if (listener != null) listener.onPaySuccess(bundle);
    }

    protected void onVsgPayError(Bundle bundle) {
        if (listener != null) listener.onPayError(bundle);
    }

    public abstract void init(Context context);

    public abstract void login();

    public abstract void logout();

    public abstract void pay(Bundle bundle);

    public abstract void achievement(Bundle bundle);

    public abstract void exitApp();

    /**
     * These mirror the Activity callbacks of the same names; a subclass receives them only if the
     * game forwards each one from its Activity.
     */
    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onStop();

    public abstract void onRestart();

    public abstract void onNewIntent(Intent intent);

    public abstract void onStart();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
