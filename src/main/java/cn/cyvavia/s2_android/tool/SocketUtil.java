/*
 * Sends text messages to a fixed host and port over Apache MINA, opening one new connection per
 * message on a shared cached thread pool. sendMessage(HashMap) turns a parameter map into a
 * BaseSendData JSON string plus a connection type. The string overload then queues a SendTask,
 * which connects, writes one CRLF-terminated line and records the session in the shared mList.
 * Each recorded session also schedules a closeHandler message ten seconds later, which closes and
 * drops non-long entries older than ten seconds. The public statics ip and port are read at
 * connect time, and ip is overwritten with the Wi-Fi gateway when the singleton is built.
 */
package cn.cyvavia.s2_android.tool;

import android.os.Handler;
import android.os.Message;

import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.BaseSendData;
import cn.cyvavia.s2_android.bean.SocketBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class SocketUtil {

	/**
	 * Shared by every SendTask; a cached pool starts a new thread whenever none is idle, so
	 * several sends can be connecting at once.
	 */
	public static ExecutorService pool = Executors.newCachedThreadPool();
	
	/**
	 * Type that the ten-second sweep leaves open; any other type, such as the default 0, is closed
	 * by it.
	 */
	private static final int LONG_CONNECT=1;

	/**
	 * Written from pool threads and swept on the handler's thread, hence the synchronized wrapper;
	 * LONG_CONNECT entries are never removed here.
	 */
	private static final List<SocketBean> mList = Collections.synchronizedList(new ArrayList<SocketBean>());

	public static String ip = "192.168.43.1";

	/**
	 * Created during class initialization after ip is assigned, so its constructor replaces that
	 * default with the Wi-Fi gateway address.
	 */
	private static final SocketUtil mSocketUtil = new SocketUtil();
	public static int port = 10747;
	
	// 关闭并移除超过10秒的非长连接
	private Handler closeHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < mList.size(); i++) {
				SocketBean mBean=mList.get(i);
				// Example: an entry made at t=5000 ms is closed only by a sweep running after
				// t=15000, because the test is strictly less than now minus 10000.
				if(mBean.getConnectTime()<(System.currentTimeMillis()-1000*10)
						&& mBean.getType() !=LONG_CONNECT){
					// Close failures are only logged, so the entry is still removed below.
					try {
						mBean.getSession().close(true);
						mBean.getConnector().dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mList.remove(mBean);
				}
			}
		};
	};
	
	private SocketUtil() {
		ip= WiFiUtil.getWifiLYIP(MyApplication.getInstance());
	}
	
	private SocketUtil(String ip){
		SocketUtil.ip=ip;
	}

	public static SocketUtil getInstance() {
		return mSocketUtil;
	}

	/**
	 * A null map sends nothing. A "connect" entry with value "long_time" is not sent; it only
	 * marks the connection long-lived. A null value is left out. Every other value goes out
	 * URL-encoded.
	 */
	public void sendMessage(HashMap<String, Object> hashMap,
			MessageCallBack messageCallBack) {
		if(hashMap != null){
			
			
			// Stays 0 unless the map asks for a long connection; it is passed to SendTask and
			// stored on the SocketBean.
			int type=0;
			
			BaseSendData baseSendData = new BaseSendData();
			Iterator<Map.Entry<String, Object>> iter = hashMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String key = entry.getKey().toString();
				Object val = entry.getValue();
				if(key.equals("connect") && "long_time".equals(val)){
					type=LONG_CONNECT;
				}
				else if(val != null){
					baseSendData.addParam(key, JsonUtil.stringToUrlCode(val.toString()));
				}
			}
			
			// get returns null for a missing key, and null + "" yields "null", so an absent or
			// null socket_id is filled with "1"; an empty-string value also triggers it.
			if((hashMap.get("socket_id")+"").isEmpty() || "null".equals(hashMap.get("socket_id")+"") ){
				baseSendData.addParam("socket_id","1");
			}
			

			sendMessage(baseSendData.toJsonStr(),
					messageCallBack,type);
		}
	}
	
	/**
	 * Returns at once and the work runs on a pool thread; str is written as given, with no further
	 * encoding.
	 */
	public void sendMessage(String str, MessageCallBack mMessageCallBack,int type){
		pool.execute(new SendTask(str, mMessageCallBack,type));
	}
	
	/**
	 * Each message gets its own connector and session. Replies reach the callback through
	 * ClientHandler; a failed connect reaches its exceptionCaught with a null session.
	 */
	private class SendTask implements Runnable {

		private String str;
		private MessageCallBack mMessageCallBack;
		private int type;
		
		public SendTask(String str, MessageCallBack mMessageCallBack,int type) {
			super();
			this.str = str;
			this.mMessageCallBack = mMessageCallBack;
			this.type=type;
		}

		@Override
		public void run() {
			IoSession session = null;
			IoConnector connector = null;
			try {
				connector = new NioSocketConnector();
				connector.setConnectTimeout(30000);// 连接超时
				// CRLF ends lines in both directions, and lines up to 1 MiB are accepted by the
				// limits set below.
				TextLineCodecFactory codec = new TextLineCodecFactory(Charset.forName("UTF-8"),
						LineDelimiter.WINDOWS.getValue(), LineDelimiter.WINDOWS.getValue());// 设置字符编码方式为utf-8
				// 设置最大字符长度
				codec.setDecoderMaxLineLength(1024 * 1024);
				codec.setEncoderMaxLineLength(1024 * 1024);
				connector.getFilterChain()
						.addLast("codec", new ProtocolCodecFilter(codec));

				connector.setHandler(new ClientHandler(mMessageCallBack));// 增加操作类ClientHandler
				ConnectFuture cf = connector.connect(new InetSocketAddress(ip,
						port));// 创建连接
				// Blocks this pool thread until the connect succeeds or fails, bounded by the 30 s
				// timeout set above.
				cf.awaitUninterruptibly();

				session = cf.getSession();
				if(session!=null){
					session.write(str);
					
					SocketBean mBean=new SocketBean();
					mBean.setConnectTime(System.currentTimeMillis());
					mBean.setSession(session);
					mBean.setConnector(connector);
					mBean.setType(type);
					
					// Recorded only after the write is queued; the connector stays open so
					// ClientHandler can still deliver replies until a sweep closes it.
					mList.add(mBean);
					
					// One delayed sweep per message; if this entry is not yet old enough when it
					// runs, a sweep queued by a later message has to remove it.
					closeHandler.sendEmptyMessageDelayed(0, 1000*10);
				}

			} catch (Exception e) {
				System.out.println("客户端链接异常...");
				if (session != null) {
					session.close(true);
				}
				if (connector != null) {
					connector.dispose();
				}
				mMessageCallBack.exceptionCaught(session, e);
			}
		}

	}
	
	
	
	/**
	 * Blocking exchange on the calling thread: sends ten numbered lines, waits for one reply line
	 * after each, then closes the streams and the socket in finally.
	 */
	public void send(){
		Socket socket =null;
		BufferedReader in= null;
		PrintWriter out=null;
		try {
			socket = new Socket(ip, port);
			System.out.println("Socket="+socket);
			in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
			for(int i=0;i<10;i++){
				out.println("howdy "+i);
				out.flush();
				String str=in.readLine();
				System.out.println(str);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			System.out.println("close......");
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
	}
}
