// Stand-in for the Baidu location SDK (not served here): the client's options. As in the SDK, a
// fix carries its address only with setIsNeedAddress(true). Coordinates are given as the
// bx.location setting holds them (BD-09); scanSpan is kept, but a fix comes once per
// start/request since the place never moves.
package com.baidu.location;

public class LocationClientOption {
    public String coorType = "gcj02";
    public int scanSpan;
    public boolean openGps;
    public boolean isNeedAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
