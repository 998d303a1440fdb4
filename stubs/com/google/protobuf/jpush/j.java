// Stand-in for the JPush IM protocol type com.google.protobuf.jpush.j, members called by h only.
package com.google.protobuf.jpush;

public class j extends java.io.IOException {
    public j(String message) {
        super(message);
    }
}
