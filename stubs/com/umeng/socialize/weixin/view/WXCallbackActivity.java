// Stand-in for the UMeng WeChat callback screen (WeChat sharing is not rebuilt).
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
