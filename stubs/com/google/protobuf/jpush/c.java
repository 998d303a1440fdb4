// Stand-in for the JPush IM protocol type com.google.protobuf.jpush.c, members called by h only.
package com.google.protobuf.jpush;

public class c {
    private final String text;

    private c(String text) {
        this.text = text;
    }

    public static c a(String text) {
        return new c(text);
    }

    public String b() {
        return text;
    }
}
