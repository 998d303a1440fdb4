// Stand-in for the JPush IM protocol type cn.jpush.im.proto.ae, members called by h only.
package cn.jpush.im.proto;

import com.google.protobuf.jpush.c;

public class ae {
    public ae a(int type) {
        return this;
    }

    public ae b(int flag) {
        return this;
    }

    public ae a(long time) {
        return this;
    }

    public ae a(c text) {
        return this;
    }

    public ad a() {
        return new ad();
    }
}
