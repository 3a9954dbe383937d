/*
 * Wraps Apache HttpClient and HttpURLConnection calls for the app's server API. The asynchronous
 * methods first check isConnecting, then run the request on a new thread and deliver the body
 * string to the caller's Handler as Message.obj. Failures arrive as strings instead of exceptions:
 * "exception" when no network is up, and "exceptions" when the request throws or the status is not
 * 200. httpPost, getHttpBitmap and the three-argument sendGetMessage block the calling thread, so
 * on Android they must run off the main thread. Each call creates its own DefaultHttpClient.
 */
package com.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Base address for API endpoints; every method in this class takes a complete PATH and never
	 * prepends this value.
	 */
	public static String path="http://shop.example/api/";
	public HttpUtils(){
	}

	/**
	 * 上传文件
	 * @param parms
	 * @param PATH
	 * @param myheader
	 * @param context
	 */
	public static void sendPostFile(final Map<String, Object> parms,final String PATH,final Handler myheader,Context context){
		// This Message is used only on the offline branch; the worker thread builds its own.
		Message msg = new Message();
		// When no network is connected, "exception" is sent right away on the caller's thread and
		// no request is made.
		if(!isConnecting(context)){
			msg.obj="exception";
			if (myheader != null)
				myheader.sendMessage(msg);
		}else {
			new Thread(new Runnable() {
				String returns = "";
				@Override
				public void run() {
					MultipartEntity multipart = new MultipartEntity();
					try {
						if(parms != null){
							for (String keys : parms.keySet()) {
								// String values become UTF-8 text parts and every other value is
								// cast to File. A value that is neither throws ClassCastException,
								// and the whole upload then reports "exceptions".
								if(parms.get(keys) instanceof String){
									multipart.addPart(keys, new StringBody((String)parms.get(keys),Charset.forName("UTF-8")));
								}else{
									multipart.addPart(keys, new FileBody((File)parms.get(keys)));
								}
							}
						}
						HttpPost ht = new HttpPost(PATH);
						ht.setEntity(multipart);
						HttpClient httpClient = new DefaultHttpClient();
						// Connect and read timeouts are both 20000 ms; hitting either one lands in
						// the catch block.
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//连接超时
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//读取超时
						HttpResponse httpRespones = httpClient.execute(ht);
						// Only status 200 counts as success; any other code is logged under the
						// httpcode tag and reported as "exceptions".
						if (httpRespones.getStatusLine().getStatusCode() == 200) {
							returns = EntityUtils.toString(
									httpRespones.getEntity(), "UTF-8");
						} else {
							int code=httpRespones.getStatusLine().getStatusCode();
							returns = "exceptions";
							Log.e("httpcode", " "+code);
						}
					} catch (Exception e) {
						returns = "exceptions";
						e.printStackTrace();
					}
					// The handler delivers the result on its own thread; with a null handler the
					// result is discarded.
					Message msg = new Message();
					msg.obj = returns;
					if (myheader != null)
						myheader.sendMessage(msg);
				}
			}).start();
		}
	}
    /**
     * Post方式请求 返回byte[]
     * */
    public static byte[] httpPost(String url,String entity) {
        // Stays null, and is returned as null, on a non-200 status or on any exception.
        byte[] bs=null;
        List<NameValuePair> pairs=new ArrayList<NameValuePair>();
        try {
            HttpPost ht=new HttpPost(url);
            // The entity string is sent as the raw UTF-8 body, not as form fields.
            ht.setEntity(new StringEntity(entity,"UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//连接超时
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//读取超时
            HttpResponse httpRespones = httpClient.execute(ht);
            if (httpRespones.getStatusLine().getStatusCode() == 200) {
                bs=EntityUtils.toByteArray(httpRespones.getEntity());//获取返回数据
            } else {
                int code=httpRespones.getStatusLine().getStatusCode();
                Log.e("httpcode", " "+code);
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }
	/**
	 * Post方式请求
	 * */
	public static void sendPostMessage(final Map<String, String> parms,final String PATH,final Handler myheader,Context context) {
		Message msg = new Message();
		if(!isConnecting(context)){
			msg.obj="exception";
			if (myheader != null)
				myheader.sendMessage(msg);
		}else {
			new Thread(new Runnable() {
				// Assigned on every path through run before it is sent.
				String returns;
				@Override
				public void run() {
					List<NameValuePair> pairs=new ArrayList<NameValuePair>();
					try {
						if(parms != null){
							for (String keys : parms.keySet()) {
								// Each map entry becomes one form field; a null map posts an empty
								// form.
								pairs.add(new BasicNameValuePair(keys, parms.get(keys)));
							}
						}
						// Encodes the fields as a UTF-8 url-encoded form, e.g. a map iterating a=1
						// then b=x y produces the body a=1&b=x+y.
						HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
						HttpPost ht=new HttpPost(PATH);
						ht.setEntity(entity);
						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//连接超时
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//读取超时
						HttpResponse httpRespones = httpClient.execute(ht);
						if (httpRespones.getStatusLine().getStatusCode() == 200) {
							returns=EntityUtils.toString(httpRespones.getEntity(),"utf-8");//获取返回数据
						} else {
							int code=httpRespones.getStatusLine().getStatusCode();
							returns = "exceptions";
							Log.e("httpcode", " "+code);
						}
					} catch (Exception e) {
						returns = "exceptions";
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = returns;
					if (myheader != null)
						myheader.sendMessage(msg);
				}
			}).start();
		}
	}

	
	/**
	 * Get方式请求
	 * */
	public static void sendGetMessage(final Map<String, String> parms,final String PATH,final Handler mHandler,Context context) {
		// Unlike the other asynchronous methods, the worker thread sends this same Message, so it
		// is sent exactly once on either branch.
		Message msg = new Message();
		if(!isConnecting(context)){
			msg.obj="exception";
			if (mHandler != null)
				mHandler.sendMessage(msg);
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Builds PATH?k1=v1&k2=v2 with the values encoded by Uri.encode and the keys
					// appended as given, then drops the trailing &. For example, {id=5, q=a b}
					// gives PATH?id=5&q=a%20b. An empty map leaves just PATH, because deleteCharAt
					// removes the lone ?. A null value throws here, outside the try, so the thread
					// ends and the handler receives nothing.
					StringBuffer sb = new StringBuffer();
					sb.append(PATH);
						if (parms != null) {
							sb.append("?");
							for (Entry<String, String> par : parms.entrySet()) {
								sb.append(par.getKey()).append("=").append(Uri.encode(par.getValue().toString())).append("&");
							}
							sb.deleteCharAt(sb.length() - 1);
						}
					String xmlDoc;
					try {
						HttpGet ht = new HttpGet(sb.toString());
						ht.addHeader("Content-Type",  "application/octet-stream");
						ht.addHeader("charset", "UTF-8");
						// No timeouts are set on this client, so its defaults apply.
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(ht);
						if (response.getStatusLine().getStatusCode() == 200) {
							xmlDoc = EntityUtils.toString(response.getEntity(), "utf-8");
						} else {
							// Non-200 codes are printed to standard output and reported as
							// "exceptions".
							int code = response.getStatusLine().getStatusCode();
							System.out.println(code);
							xmlDoc = "exceptions";
						}
					} catch (Exception e) {
						xmlDoc = "exceptions";
						e.printStackTrace();
					}
					msg.obj = xmlDoc;
					if (mHandler != null)
						mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
    /**
     * 从URL读取Bitmap
     */
    public static Bitmap getHttpBitmap(String imageUri) {
        // Returns null on any failure, including an image stream that BitmapFactory cannot decode;
        // only a 3000 ms connect timeout is set.
        Bitmap bitmap = null;
        try {
            // 构造URL
            URL myFileUrl = new URL(imageUri);
            // 开启连接
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            // 设置连接超时
            conn.setConnectTimeout(3000);
            // 允许输入
            conn.setDoInput(true);

            // 连接
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
	/**
	 * Get方式请求
	 * */
	public static String sendGetMessage(final Map<String, String> parms,final String PATH,Context context) {
		// Blocking variant that returns the body, or "exception" (singular, unlike the
		// asynchronous methods) when offline, on a non-200 status or on any error.
		String s="";
		if(!isConnecting(context)){
				s="exception";
		}else {
			StringBuffer sb = new StringBuffer();
			sb.append(PATH);
			if (parms != null) {
				sb.append("?");
				for (Entry<String, String> par : parms.entrySet()) {
					sb.append(par.getKey()).append("=").append(Uri.encode(par.getValue().toString())).append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			try {
				HttpGet ht = new HttpGet(sb.toString());
				ht.addHeader("Content-Type", "application/octet-stream");
				ht.addHeader("charset", "UTF-8");
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//连接超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//读取超时
				HttpResponse response = httpClient.execute(ht);
				if (response.getStatusLine().getStatusCode() == 200) {
					s = EntityUtils.toString(response.getEntity(), "utf-8");
				} else {
					System.out.println(response.getStatusLine().getStatusCode());
					s = "exception";
				}
			} catch (Exception e) {
				s = "exception";
				e.printStackTrace();
			}
		}
		return s;
	}

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state, and
     * false when the connectivity service is unavailable.
     */
    public static boolean isConnecting(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (NetworkInfo networnInfo : info)
                if (networnInfo.getState() == NetworkInfo.State.CONNECTED)
                    return true;
        }
        return false;
    }
}
