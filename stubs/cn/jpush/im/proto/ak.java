// Stand-in for the JPush IM protocol type cn.jpush.im.proto.ak, members called by h only.
package cn.jpush.im.proto;

public class ak {
}
