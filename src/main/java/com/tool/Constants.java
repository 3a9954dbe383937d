/*
 * Holds the app id, merchant id and API key as static string constants.
 */
package com.tool;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";//商户号
    public static final String API_KEY = "YOUR_API_KEY";//商户API密钥
}
