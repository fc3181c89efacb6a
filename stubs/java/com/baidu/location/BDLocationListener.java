// Stand-in for Baidu's BDLocationListener, written for this app: told each location a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
