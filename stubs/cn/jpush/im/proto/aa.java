// Stand-in for the JPush IM protocol type cn.jpush.im.proto.aa, members called by h only.
package cn.jpush.im.proto;

public class aa {
    public aa a(ad header) {
        return this;
    }

    public aa a(ab body) {
        return this;
    }

    public z a() {
        return new z();
    }
}
