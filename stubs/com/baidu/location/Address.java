// Stand-in for the Baidu location SDK address of a BDLocation.
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
