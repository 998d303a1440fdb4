// Stand-in for the JPush IM protocol type cn.jpush.im.proto.z, members called by h only.
package cn.jpush.im.proto;

import com.google.protobuf.jpush.j;

public class z {
    public static z a(byte[] data) throws j {
        throw new j("JPush IM protocol is not available");
    }

    public static aa h() {
        return new aa();
    }

    public ad d() {
        return null;
    }

    public ab f() {
        return null;
    }
}
