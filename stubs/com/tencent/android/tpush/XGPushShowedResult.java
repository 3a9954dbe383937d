// Stand-in for the XG push SDK's XGPushShowedResult: the result of a shown notification; the app reads nothing from it.
package com.tencent.android.tpush;

/**
 * Empty here, unlike the SDK's class, which has getters.
 */
public class XGPushShowedResult {
}
