// Stand-in for the JPush IM protocol type cn.jpush.im.proto.aw, members called by h only.
package cn.jpush.im.proto;

public class aw {
}
