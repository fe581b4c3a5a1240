/*
 * Handles MINA session events for the MessageCallBack given at construction. Each incoming message
 * is read as text, and its code and key are cut out by string search. Codes 0, 1000, 2000 and 3000
 * go to success with the key, and any other code goes to failure with the code. Both routes get
 * the text after JsonUtil.urlCodeToString, and session exceptions go straight to the callback.
 */
package cn.cyvavia.s2_android.tool;

import android.content.Intent;

import cn.cyvavia.s2_android.TabMainActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.fragment.NewMainFragment;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ClientHandler extends IoHandlerAdapter {
	private MessageCallBack mMessageCallBack;

	public ClientHandler(MessageCallBack mMessageCallBack) {
		this.mMessageCallBack = mMessageCallBack;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		mMessageCallBack.exceptionCaught(session, cause);
		System.out.println("客户端发生异常...");
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		String str = message.toString();
		// Each value runs from its label to the next comma. For {"code":1000,"key":"o_list",...}
		// the code is 1000 and the key, with quotes stripped, is o_list. Quotes are not stripped
		// from the code, so a quoted "0" is not a success code.
		int start = str.indexOf("code\":");
		int end = str.indexOf(",", start);
		String code = str.substring(start, end).replace("code\":", "");
		start = str.indexOf("key\":");
		end = str.indexOf(",", start);
		String key = str.substring(start, end).replace("key\":", "").replace("\"", "");
		if ("0".equals(code) || "1000".equals(code) || "2000".equals(code) || "3000".equals(code)) {
			mMessageCallBack.success(session,
					JsonUtil.urlCodeToString(message.toString()), key);
		} else {
			// Code 5 on any key but o_authorize clears both isAuth flags and broadcasts
			// com.s2_android.checkunauthorized before the failure goes to the callback.
			if("5".equals(code) && !"o_authorize".equals(key)){
				NewMainFragment.isAuth =false;
				TabMainActivity.isAuth =false;
				
				Intent i = new Intent("com.s2_android.checkunauthorized");
				MyApplication.getInstance().sendBroadcast(i);
			} 
			mMessageCallBack.failure(session,
					JsonUtil.urlCodeToString(message.toString()), code);
		}
	}

}
