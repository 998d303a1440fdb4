// Stand-in for the JPush IM protocol type cn.jpush.im.proto.ab, members called by h only.
package cn.jpush.im.proto;

/**
 * P() returns a fresh ac builder; every other getter returns null, so no part read from this stub
 * holds data.
 */
public class ab {
    public static ac P() {
        return new ac();
    }

    public af N() {
        return null;
    }

    public az d() {
        return null;
    }

    public bb f() {
        return null;
    }

    public aw h() {
        return null;
    }

    public as j() {
        return null;
    }

    public d l() {
        return null;
    }

    public h n() {
        return null;
    }

    public j p() {
        return null;
    }

    public o r() {
        return null;
    }

    public s t() {
        return null;
    }

    public m v() {
        return null;
    }

    public q x() {
        return null;
    }

    public u z() {
        return null;
    }

    public ao B() {
        return null;
    }

    public ak D() {
        return null;
    }

    public aq F() {
        return null;
    }

    public am H() {
        return null;
    }

    public b J() {
        return null;
    }

    public f L() {
        return null;
    }
}
