package cn.talletec.attendance.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调页面，直接继承WXCallbackActivity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
