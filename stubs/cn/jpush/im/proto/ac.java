// Stand-in for the JPush IM protocol type cn.jpush.im.proto.ac, members called by h only.
package cn.jpush.im.proto;

/**
 * Each a(...) setter ignores its argument and returns this; a() returns a new empty ab that holds
 * nothing that was set.
 */
public class ac {
    public ac a(af header) {
        return this;
    }

    public ac a(az body) {
        return this;
    }

    public ac a(bb body) {
        return this;
    }

    public ac a(aw body) {
        return this;
    }

    public ac a(as body) {
        return this;
    }

    public ac a(d body) {
        return this;
    }

    public ac a(h body) {
        return this;
    }

    public ac a(j body) {
        return this;
    }

    public ac a(o body) {
        return this;
    }

    public ac a(s body) {
        return this;
    }

    public ac a(m body) {
        return this;
    }

    public ac a(q body) {
        return this;
    }

    public ac a(u body) {
        return this;
    }

    public ac a(ao body) {
        return this;
    }

    public ac a(ak body) {
        return this;
    }

    public ac a(aq body) {
        return this;
    }

    public ac a(am body) {
        return this;
    }

    public ac a(b body) {
        return this;
    }

    public ac a(f body) {
        return this;
    }

    public ab a() {
        return new ab();
    }
}
