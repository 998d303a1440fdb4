// Stand-in for the JPush IM protocol type cn.jpush.im.proto.q, members called by h only.
package cn.jpush.im.proto;

public class q {
}
