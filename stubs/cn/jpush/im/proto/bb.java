// Stand-in for the JPush IM protocol type cn.jpush.im.proto.bb, members called by h only.
package cn.jpush.im.proto;

public class bb {
}
