/*
 * Sends asynchronous GET and POST requests through the xUtils HttpUtils client and forwards the
 * String result to an IOAuthReturnCallBack. doPost and doGet both set a 10-second cache expiry on
 * the shared client before sending. doPost takes a complete URL, while doGet prefixes its url with
 * the urls base and appends encoded query parameters. A failure is logged under the httpcode tag
 * before the callback's onFailure runs.
 */
package com.tool;

import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

public class HttpXUtils {

    /**
     * One client per HttpXUtils instance is shared by all of its requests, so the cache expiry set
     * by one call is still in force for the next.
     */
    private com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
    private String urls="http://shop.example/api/";
    public HttpXUtils() {
    }

    public void doPost(String url, RequestParams params, final IOAuthReturnCallBack iOAuthReturnCallBack){
        http.configCurrentHttpCacheExpiry(10*1000);
        http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException errorMsg, String error) {
                        Log.e("httpcode", error);
                        iOAuthReturnCallBack.onFailure(errorMsg, error);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        iOAuthReturnCallBack.onSuccess(responseInfo.result);
                    }
                }
        );
    }

    public void doGet(String url,final Map<String, String> parms, final IOAuthReturnCallBack iOAuthReturnCallBack){
        StringBuffer sb = new StringBuffer();
        // The relative url is appended to the base, e.g. "goods" with {id=3} gives the base
        // followed by goods?id=3. An empty map leaves no ? because deleteCharAt removes it.
        sb.append(urls+url);
        if (parms != null) {
            sb.append("?");
            for (Map.Entry<String, String> par : parms.entrySet()) {
                sb.append(par.getKey()).append("=").append(Uri.encode(par.getValue().toString())).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        http.configCurrentHttpCacheExpiry(10*1000);
        http.send(HttpRequest.HttpMethod.GET, sb.toString(),new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException errorMsg, String error) {
                        Log.e("httpcode", error);
                        iOAuthReturnCallBack.onFailure(errorMsg, error);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        iOAuthReturnCallBack.onSuccess(responseInfo.result);
                    }
                }
        );
    }

    /**
     * Receives the response body on success, or the library's exception and message on failure.
     */
    public interface IOAuthReturnCallBack {

        void onSuccess(String result);

        void onFailure(HttpException errorMsg, String error);

    }

    public void doPostLogin(int cityId, final IOAuthReturnCallBack iOAuthReturnCallBack) {
        String url = "http://xxxxxxxxxxxx";

        RequestParams params = new RequestParams();
        // cityId is sent in the query string, while path goes into the request body.
        params.addQueryStringParameter("currentCityId", cityId + "");
        params.addBodyParameter("path", "/apps/postCatch");

        doPost(url, params, iOAuthReturnCallBack);
    }

    /**
     * Calls doPostLogin with city id 1, using callbacks that ignore both outcomes.
     */
    public void selects(){
        doPostLogin(1,new IOAuthReturnCallBack() {

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(HttpException errorMsg, String error) {
            }
        });
    }
}
