// Stand-in for the JPush IM protocol type cn.jpush.im.proto.ao, members called by h only.
package cn.jpush.im.proto;

public class ao {
}
