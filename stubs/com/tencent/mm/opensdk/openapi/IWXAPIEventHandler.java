// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler: where handleIntent hands WeChat's answer.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Only onResp here; the OpenSDK's interface also has onReq.
 */
public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
