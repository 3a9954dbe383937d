// Stand-in for the WeChat OpenSDK's PayReq: the payment request the app signs and sends to WeChat.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, extData;

	/** Whether every field WeChat needs is there. */
	public boolean checkArgs() {
		for (String s : new String[] { appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign })
			if (s == null || s.length() == 0)
				return false;
		return true;
	}
}
