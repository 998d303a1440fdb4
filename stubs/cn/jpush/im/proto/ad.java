// Stand-in for the JPush IM protocol type cn.jpush.im.proto.ad, members called by h only.
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public class ad {
    public static ae p() {
        return new ae();
    }

    public int d() {
        return 0;
    }

    public int f() {
        return 0;
    }

    public long h() {
        return 0;
    }

    public c j() {
        return null;
    }
}
