// Stand-in for the WeChat OpenSDK's WXAPIFactory and the IWXAPI it makes. The real one talks to the
// WeChat app, which can't be had here: this one reports WeChat as not installed (sendReq answers
// false) unless a test called setPaid(true); then sendReq answers as WeChat does after the user
// paid: it tells the shop stand-in, as WeChat tells the shop server, that prepayId was paid with
// the amount the app put in extData, then starts the app's <package>.wxapi.WXPayEntryActivity,
// whose handleIntent hands a BaseResp with errCode 0 to its handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import shopstub.ShopStub;

public class WXAPIFactory {
	private static final String ERRCODE = "_wxapi_baseresp_errcode";
	private static boolean paid;

	/** Tests only: whether WeChat is there and the next payments are made (true) or not (false, the default). */
	public static void setPaid(boolean paid) {
		WXAPIFactory.paid = paid;
	}

	/**
	 * appId is ignored here; the OpenSDK's factory binds the API to appId for its talks with the
	 * WeChat app.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			// Here this only answers the test switch; the OpenSDK's registerApp registers appId
			// with WeChat.
			public boolean registerApp(String appId) {
				return paid;
			}

			public boolean isWXAppInstalled() {
				return paid;
			}

			public boolean sendReq(PayReq req) {
				if (!paid || !req.checkArgs())
					return false;
				ShopStub.notifyPaid(req.prepayId, req.extData);
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				context.startActivity(intent.putExtra(ERRCODE, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(ERRCODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERRCODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
