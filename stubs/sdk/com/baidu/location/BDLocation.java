// Stand-in for the Baidu location SDK (not served here): one fix. A new BDLocation() is empty
// (TypeNone); LocationClient makes real ones from the bx.location setting.
package com.baidu.location;

public class BDLocation {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType = TypeNone;
    private Address address = new Address(null, null);

    public BDLocation() {
    }

    BDLocation(double latitude, double longitude, Address address, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address.city;
    }

    public String getAddrStr() {
        return address.address;
    }
}
