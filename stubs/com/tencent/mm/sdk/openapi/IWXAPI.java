// Stand-in for the messaging app's SDK API (not served).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
