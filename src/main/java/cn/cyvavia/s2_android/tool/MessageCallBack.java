/*
 * Receives ClientHandler's results: success with the reply key, failure with the reply code, or a
 * session exception.
 */
package cn.cyvavia.s2_android.tool;

import org.apache.mina.core.session.IoSession;

public interface MessageCallBack {
	void success(IoSession session, Object message, String key);
	void failure(IoSession session, Object message, String code);
	void exceptionCaught(IoSession session, Throwable cause);
}
