/* Stand-in for Tencent YSDK's WeChat entry activity (a sign-in service, not rebuilt): a plain Activity. */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;

public class YSDKWXEntryActivity extends Activity {
}
