// Stand-in for the Juhe data SDK's DataCallBack: JuheData calls onSuccess or onFailure, then
// onFinish, on the main thread.
package com.thinkland.sdk.android;

public abstract class DataCallBack {
	public abstract void onSuccess(int statusCode, String responseString);

	public abstract void onFailure(int statusCode, String responseString, Throwable throwable);

	public abstract void onFinish();
}
