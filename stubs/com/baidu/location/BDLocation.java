// Stand-in for the Baidu location SDK result: a GPS fix at the system properties attendance.location ("lat,lng", bd09ll), attendance.location.address, .city and .district.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final Address address = new Address(System.getProperty("attendance.location.address", "上海市黄浦区人民大道200号"));
    private final String city = System.getProperty("attendance.location.city", "上海市");
    private final String district = System.getProperty("attendance.location.district", "黄浦区");

    public BDLocation() {
        String[] point = System.getProperty("attendance.location", "31.2304,121.4737").split(",");
        latitude = Double.parseDouble(point[0].trim());
        longitude = Double.parseDouble(point[1].trim());
    }

    /**
     * Always returns TypeGpsLocation, unlike the Baidu SDK, which returns the type of the fix it
     * obtained or an error type.
     */
    public int getLocType() {
        return TypeGpsLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
