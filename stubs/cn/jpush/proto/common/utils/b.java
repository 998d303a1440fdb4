// Stand-in for the JPush IM protocol type cn.jpush.proto.common.utils.b, members called by h only.
package cn.jpush.proto.common.utils;

public class b {
    public static void a(String message) {
        System.out.println(message);
    }
}
