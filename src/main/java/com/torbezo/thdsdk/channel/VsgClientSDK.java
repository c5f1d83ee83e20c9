/*
 * Bridges the VsgBaseSDK channel interface to UCGameSdk. init must run first: it stores the
 * Activity used by every later call, loads the payment-query parameters through PayCheck,
 * registers eventReceiver and starts the SDK in landscape. The login, logout, pay, role-data and
 * exit methods copy Bundle values into SDKParams and forward them to the SDK. Their outcomes come
 * back asynchronously to eventReceiver, whose handlers turn them into the base class's onVsg
 * callbacks. Payment results are settled in the event 8 handler, based on whether an order was
 * created and, if one was, on a PayCheck query.
 */
package com.torbezo.thdsdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.vsg3.thdsdk.base.VsgBaseSDK;

public class VsgClientSDK extends VsgBaseSDK {

    /**
     * Lazily created singleton. The volatile field plus the second null check inside the lock keep
     * two threads from each building an instance.
     */
    private static volatile VsgClientSDK mInstance = null;

    private Activity mActivity;
    /**
     * Becomes true only in the event 1 handler, and login refuses to run before that.
     */
    private boolean isInit;

    /**
     * Holds {gameId, url} from PayCheck.getSdkParams, or null when neither game id meta-data key
     * is set.
     */
    private String[] sdkParams = null;

    public static VsgClientSDK getInstance() {
        if (mInstance == null) {
            synchronized (VsgClientSDK.class) {
                if (mInstance == null) {
                    mInstance = new VsgClientSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * UCGameSdk dispatches to these private methods by the event code in each Subscribe
     * annotation. The field is unregistered and cleared in onDestroy.
     */
    SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        /** 创建订单回调标志*/
        boolean hasOrder = false;

        @Subscribe(event = 1)
        private void onInitSucc() {
            debug(TAG, "UC_initSuccess");
            isInit = true;
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            debug(TAG, "UC_initFailed " + data);
        }

        // The sid string is handed to the base class under the key accessToken.
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            debug(TAG, "UC_loginSuccess");
            Bundle mBundle = new Bundle();
            mBundle.putString("accessToken", sid);
            onVsgLoginSuccess(mBundle);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            debug(TAG, "UC_loginFailed");
        }

        // A logout event is reported to the base class as an account switch.
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            onVsgSwitchAccount();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {

        }

        // Reported with a null Bundle. Event 16 below is ignored, so nothing is reported for it.
        @Subscribe(event = 15)
        private void onExit(String desc) {
            onVsgExitSuccess(null);
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {

        }

        // Marks that the current payment produced an order. Event 8 reads this flag and then
        // clears it.
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            hasOrder = true;//已经创建订单
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            if (!hasOrder) {//此处无订单  代表点击支付后直接取消 返回失败
                Bundle payBundle = new Bundle();
                payBundle.putString("transNo", "Fail");
                onVsgPayError(payBundle);
            } else if(sdkParams != null && sdkParams.length == 2) {//此处判断有订单  返回等待后查询订单
                // The order id comes from the event's OrderInfo. Both callbacks run on the
                // PayCheck worker thread, not the UI thread.
                PayCheck.checkOrderState(sdkParams[0], sdkParams[1], orderInfo.getOrderId(), new PayCheck.CheckCallback() {
                    @Override
                    public void OnSuccess() {
                        Bundle payBundle = new Bundle();
                        payBundle.putString("transNo", "SUCCESS");
                        onVsgPaySuccess(payBundle);
                    }

                    @Override
                    public void OnFail() {
                        Bundle payBundle = new Bundle();
                        payBundle.putString("transNo", "Fail");
                        onVsgPayError(payBundle);
                    }
                });
            } else {
                // Without both query parameters the order cannot be checked, so the payment is
                // reported with transNo SUCCESS.
                debug(TAG, "onPayCancel===================没有sdk信息或sdk信息错误！");
                Bundle payBundle = new Bundle();
                payBundle.putString("transNo", "SUCCESS");
                onVsgPaySuccess(payBundle);
            }
            // Cleared on every path so the next payment starts with no order. The query above has
            // already captured its order id.
            hasOrder = false;
        }
    };

    @Override
    public void init(Context context) {
        // context must be an Activity, otherwise the cast throws. It is kept for all later SDK
        // calls.
        mActivity = (Activity) context;

        // This assigns the field. The local sdkParams declared further down shadows it for the
        // rest of this method.
        sdkParams = PayCheck.getSdkParams(mActivity);

        // Registered before initSdk so the receiver is in place when the init events arrive.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

        ParamInfo paramInfo = new ParamInfo();
        ApplicationInfo mAppInfo = null;
        try {
            mAppInfo = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The gameid meta-data value goes through String.valueOf and then Integer.valueOf, so a
        // stored 123456 becomes 123456. A missing key yields the text "null" and a
        // NumberFormatException.
        paramInfo.setGameId(Integer.valueOf(String.valueOf(mAppInfo.metaData.get("gameid"))));
        paramInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", paramInfo);

        try {
            UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login() {
        // A call made before the init success event only logs and returns.
        if (!isInit) {
            debug(TAG, "未初始化成功");
            return;
        }
        try {
            UCGameSdk.defaultSdk().login(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        try {
            UCGameSdk.defaultSdk().logout(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(Bundle bundle) {
        // Bundle keys are renamed for the SDK: openUID becomes accountId and singType becomes
        // signType. A key missing from the Bundle passes null as its value.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("amount", bundle.getString("amount"));
        sdkParams.put("notifyUrl", bundle.getString("notifyUrl"));
        sdkParams.put("cpOrderId", bundle.getString("cpOrderId"));
        sdkParams.put("accountId", bundle.getString("openUID"));
        sdkParams.put("signType", bundle.getString("singType"));
        sdkParams.put("sign", bundle.getString("sign"));

        try {
            UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void achievement(Bundle bundle) {
        // Role data: level, serverID and serverName are sent as roleLevel, zoneId and zoneName,
        // and the other keys keep their names.
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", bundle.getString("roleId"));
        sdkParams.put("roleName", bundle.getString("roleName"));
        sdkParams.put("roleLevel", bundle.getString("level"));
        sdkParams.put("roleCTime", bundle.getString("roleCTime"));
        sdkParams.put("zoneId", bundle.getString("serverID"));
        sdkParams.put("zoneName", bundle.getString("serverName"));

        try {
            UCGameSdk.defaultSdk().submitRoleData(mActivity, sdkParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exitApp() {
        try {
            // Nothing is returned here. onVsgExitSuccess is sent only from the event 15 handler.
            UCGameSdk.defaultSdk().exit(mActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the lifecycle and result hooks below do nothing in this class.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Unregistering happens before the field is cleared, so the SDK is given the same object
        // that was registered.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        eventReceiver = null;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
