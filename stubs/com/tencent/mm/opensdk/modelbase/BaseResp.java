// Stand-in for the WeChat OpenSDK's BaseResp: WeChat's answer, errCode 0 paid, -2 left by the user.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
	/**
	 * Only errCode here; the OpenSDK's BaseResp also carries errStr and more.
	 */
	public int errCode;
}
