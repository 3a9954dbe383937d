// Stand-in for the XG push SDK's XGPushClickedResult: the result of a clicked notification; the app reads nothing from it.
package com.tencent.android.tpush;

/**
 * Empty here, unlike the SDK's class, which has getters.
 */
public class XGPushClickedResult {
}
