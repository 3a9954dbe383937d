// Stand-in for the XG push SDK's XGPushRegisterResult: the result of a registration; the app reads nothing from it.
package com.tencent.android.tpush;

/**
 * Empty here, unlike the SDK's class, which has getters.
 */
public class XGPushRegisterResult {
}
