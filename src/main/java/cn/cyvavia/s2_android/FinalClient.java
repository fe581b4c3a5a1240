/*
 * Sends one HTTP request through a shared xUtils HttpUtils and reports the outcome to a
 * HttpSendResult callback. A caller builds a client with with(), optionally chains callback,
 * setMethod and setParams, and ends with send(). The xUtils callback and a one-second timer both
 * post messages to the client's Handler. That Handler passes the first result to the callback and
 * then stops the timer.
 */
package cn.cyvavia.s2_android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FinalClient {
	private int mTime;//定时考虑
	public final static int timeOut=10000;
	/**
	 * Shared by every client, so the settings in the static block (no cache, 10-second timeout, no
	 * retries) apply to all requests.
	 */
	public final static HttpUtils http = new HttpUtils();
	private Context context;
	private String url;
	private HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
	private HashMap<String,String> map;
	private static FinalClient instance;
	
	static {
		/*
		* 缓存
		* 超时
		* 重试
		* */
		http.configCurrentHttpCacheExpiry(0L);
		http.configTimeout(timeOut);
		http.configRequestRetryCount(0);
	}

	/**
	 * Each call creates a new client and replaces the static instance that the chained setters
	 * return.
	 */
	public static FinalClient with(Context context,String url){
		instance = new FinalClient();
		instance.context = context;
		instance.url = url;
		return instance;
	}
	
	private HttpSendResult result;
	public static abstract class HttpSendResult{
		/**成功返回数据*/
		public abstract void onSuccess(String content);
		/**错误*/
		public void onFail(String explain){}
	}
	public FinalClient callback(HttpSendResult contentCallback){
		result=contentCallback;
		return instance;
	}
	
	public FinalClient setMethod(HttpRequest.HttpMethod method) {
		this.method = method;
		return instance;
	}
	public FinalClient setParams(HashMap<String,String> map) {
		this.map = map;
		return instance;
	}
	public void send() {
		mTime = 0;
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mTime ++;
				// The first tick runs at once and makes mTime 1, so mTime reaches 10 on the tick
				// at about 9 seconds. A failure with an empty message is posted then.
				if(mTime*1000 >= timeOut) {
					Message message = new Message();
					message.what = 0;
					message.obj = "";
					handler.sendMessage(message);
				}
			}
		}, 0L, 1000L);
		// With GET the parameters go into the query string, and with any other method they are
		// sent as body fields. A null map sends the request without parameters.
		if(map != null){
			RequestParams params = new RequestParams();
			Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
			while (iter.hasNext()) { 
	    	    Map.Entry<String, String> entry = iter.next(); 
	    	    String key = entry.getKey(); 
	    	    String val = entry.getValue(); 
	    	    if(method == HttpRequest.HttpMethod.GET){
	    	    	params.addQueryStringParameter(key, val);
				}else{
					params.addBodyParameter(key, val);
				}
	    	}  
			http.send(method, url, params, mRequestCallBack);
		}else{
			http.send(method, url, mRequestCallBack);
		}
	}
	
	/**
	 * Success posts the response body as code 1 and failure posts the library's message as code 0,
	 * so both reach the caller through the handler.
	 */
	private RequestCallBack<String> mRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Message message = new Message();
			message.what = 1;
			message.obj = responseInfo.result;
			handler.sendMessage(message);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Message message = new Message();
			message.what = 0;
			message.obj = msg;
			handler.sendMessage(message);
		}
		
	};
	private Timer mTimer = new Timer();
	/**
	 * Uses the looper of the thread that creates the client, so the HttpSendResult methods run on
	 * that thread, which must have a looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(result == null){
			}else{
				switch (msg.what) {
				case 0:// faile
					// Once the first result has nulled mTimer, any further messages, including
					// repeated timeouts and a success that arrives after the timeout, are dropped.
					if(!(mTimer == null)) {
						result.onFail(msg.obj.toString());
					}
					break;
				case 1:
					if(!(mTimer == null)) {
						result.onSuccess(msg.obj.toString());
					}
					break;
				}
			}
			// Runs for every message, even when no callback was set, so the first result of any
			// kind stops the timer.
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTime = 0;
			}
			return true;
		}
	});
}
