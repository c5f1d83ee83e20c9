/*
 * Inherits all of YSDKWXEntryActivity's behaviour under this package, overriding nothing.
 */
package com.sx.hlxj.aligames.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {
}
