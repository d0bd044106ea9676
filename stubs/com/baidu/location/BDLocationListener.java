// Stand-in for the location SDK's listener (the SDK is not served): receives each position.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
