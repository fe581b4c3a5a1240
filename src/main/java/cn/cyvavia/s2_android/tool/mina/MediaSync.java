/*
 * Uploads and deletes media on a server, using a new plain socket for each request, and reports
 * upload counts through the shared SocketUtil connection. The tasks this class creates all go to
 * one static single-thread executor, so they run one at a time in the order they were submitted.
 * Each request is a URL-encoded JSON line ending in CRLF. The one-line reply is parsed by getCode,
 * and mHandler turns the outcome into toasts. sendMedia sets total and leftNum, and each finished
 * upload decrements leftNum and posts message 291 so the handler resends the count. Every upload
 * attempt ends with a "refresh" broadcast.
 */
package cn.cyvavia.s2_android.tool.mina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.BaseSendData;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.AbSharedUtil;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.MyUploadListener;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.WiFiUtil;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IoSession;

public class MediaSync {
	/**
	 * total and leftNum are set by sendMedia on the caller's thread, and leftNum is decremented on
	 * the pool thread; the handler reads both when it resends the count.
	 */
	int total, leftNum;
	DbUtils mDbUtils;
	Context mContext;

	/**
	 * A single worker means an upload queues behind every earlier upload and delete, across all
	 * instances.
	 */
	public static ExecutorService pool = Executors.newSingleThreadExecutor();

	public MediaSync(Context context) {     
		this.mContext = context;
		mDbUtils = DbUtils.create(context);
	}

	public void deleteMedia(final MediaBean bean) {
		// The Thread is used only as a Runnable: the pool calls its run() on the worker thread and
		// never starts it as a thread of its own.
		Thread sendFileThread = new Thread(new Runnable() {
			@Override
			public void run() {
				deleteNBMedia(bean);
			}
		});
		pool.execute(sendFileThread);
	}

	public void sendMedia(final List<MediaBean> mediaBean, final boolean isImg) {
		// Counts are reset to this batch's size even if an earlier batch is still queued; for
		// example, 3 beans give total 3 and left 3, and left becomes 2 after the first upload
		// finishes.
		total = mediaBean.size();
		leftNum = mediaBean.size();
		fileUploadInfo(total, leftNum);
		for (final MediaBean bean : mediaBean) {
			Thread sendFileThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The backup switch is read when the task runs, not when it is queued, so
					// switching it off also skips items already queued; skipped items never
					// decrement leftNum.
					if (isImg) {
						if (AbSharedUtil.getBoolean(mContext, "img_backup",
								false)) {
							sendNBMedia(bean);
						}
					} else {
						if (AbSharedUtil.getBoolean(mContext, "video_backup",
								false)) {
							sendNBMedia(bean);
						}
					}
				}
			});
			pool.execute(sendFileThread);
		}
	}

	private void deleteNBMedia(MediaBean mediaBean) {
		Socket socket = null;
		try {
			// Each delete opens its own connection to port 10748 on SocketUtil.ip and closes it in
			// finally.
			socket = new Socket(SocketUtil.ip, 10748);
			InputStream in = socket.getInputStream();
			DataInputStream din = new DataInputStream(in);
			OutputStream out = socket.getOutputStream();
			DataOutputStream dout = new DataOutputStream(out);
			BaseSendData bsData = new BaseSendData();
			bsData.addParam("key",
					JsonUtil.stringToUrlCode("o_media_delete"));
			bsData.addParam("type",
					JsonUtil.stringToUrlCode(mediaBean.getType() + ""));
			bsData.addParam("media_id",
					JsonUtil.stringToUrlCode(mediaBean.getMedia_id() + ""));
			bsData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil
					.getWifiMAC(MyApplication.getInstance())));
			bsData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
			String msg = bsData.toJsonStr() + "\r\n";
			dout.writeBytes(msg);
			dout.flush();
			Log.i("FileTrans", "client, send data to server :: " + msg);
			// The reply is read as a single line, and only a success code (0, 1000, 2000 or 3000)
			// shows the deletion toast.
			msg = JsonUtil.urlCodeToString(din.readLine());
			String code = getCode(msg)[0];
			if ("0".equals(code) || "1000".equals(code) || "2000".equals(code)
					|| "3000".equals(code)) {
				// Message 0 carries the media name in its bundle so the handler can name the
				// deleted file in the toast.
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("name", mediaBean.getName());
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// Any failure, including a reply getCode cannot parse, is only logged, so the user
			// sees no toast.
			Log.e("FileTrans", "client, send file, fail, " + e.hashCode()
					+ "   " + e.getMessage());
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * MediaSync must be created on a thread with a Looper; pool tasks post here so that toasts and
	 * count updates run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AbToastUtil.showToast(mContext, msg.getData().getString(
						"name")
						+ "已删除");
				break;
			// 291 is posted after each completed upload, after leftNum has already been
			// decremented.
			case 291:
				fileUploadInfo(total, leftNum);
				break;
			case 2002:
				AbToastUtil.showToast(MyApplication.getInstance(), "文件已存在");
				break;
			case 2003:
				AbToastUtil.showToast(MyApplication.getInstance(), "存储空间不足!");
				break;
			case 2998:
				AbToastUtil.showToast(MyApplication.getInstance(), "上传失败");
				break;
			case 2001:
				AbToastUtil.showToast(MyApplication.getInstance(), "上传发生未知错误");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Sent over the shared SocketUtil session, not a new socket; all three callbacks are empty, so
	 * whether the count arrives is ignored.
	 */
	private void fileUploadInfo(int total, int left) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", JsonUtil.stringToUrlCode("o_upload_file_info"));
		map.put("total", JsonUtil.stringToUrlCode(total + ""));
		map.put("left", JsonUtil.stringToUrlCode((left + "")));
		map.put("hostname", JsonUtil.stringToUrlCode(ContactBackUpActivity
				.getDeviceName()));
		map.put("socket_id", JsonUtil.stringToUrlCode("1"));
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object message, String key) {
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
			}
		});

	}

	private void sendNBMedia(MediaBean mediaBean) {
		UploadListener uploadListener = null;
		boolean sent = false;
		Socket socket = null;
		FileInputStream fileInput = null;
		try {
			// A missing file reports length 0 in the request; opening it later throws, which lands
			// in the catch and marks the record failed.
			File file = new File(mediaBean.getUrl());
			socket = new Socket(SocketUtil.ip, 10748);
			InputStream in = socket.getInputStream();
			DataInputStream din = new DataInputStream(in);
			OutputStream out = socket.getOutputStream();
			DataOutputStream dout = new DataOutputStream(out);
			BaseSendData bsData = new BaseSendData();
			bsData.addParam("key",
					JsonUtil.stringToUrlCode("o_media_upload"));
			bsData.addParam("type",
					JsonUtil.stringToUrlCode(mediaBean.getType() + ""));
			bsData.addParam("media_name",
					JsonUtil.stringToUrlCode(mediaBean.getName()));
			bsData.addParam("total",
					JsonUtil.stringToUrlCode(file.length() + ""));
			bsData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil
					.getWifiMAC(MyApplication.getInstance())));
			bsData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
			String msg = bsData.toJsonStr() + "\r\n";
			dout.writeBytes(msg);
			dout.flush();
			Log.i("FileTrans", "client, send data to server :: " + msg);
			msg = JsonUtil.urlCodeToString(din.readLine());

			// Server codes 2002, 2003, 2001 and 2998 end the upload before any file bytes are
			// sent. The finally block still closes the socket and broadcasts.
			String[] data = getCode(msg);
			if (data[0].contains("2002")) {
				mHandler.sendEmptyMessage(2002);
				return;
			}
			if (data[0].contains("2003")) {
				mHandler.sendEmptyMessage(2003);
				return;
			}
			if (data[0].contains("2001")) {
				mHandler.sendEmptyMessage(2001);
				return;
			}
			if (data[0].contains("2998")) {
				mHandler.sendEmptyMessage(2998);
				return;
			}
			// The key combines file name and up_date, so a repeat upload of the same item finds
			// and resets its existing row instead of adding a new one.
			String md5 = Md5.generate(file.getName() + mediaBean.getUp_date());
			UploadBean uploadBean = mDbUtils.findFirst(Selector.from(
					UploadBean.class).where("md5", "=", md5));
			if (uploadBean == null) {
				uploadBean = new UploadBean();
			}
			uploadBean.setType(mediaBean.getType());
			uploadBean.setPath(mediaBean.getUrl());
			uploadBean.setSize(file.length());
			uploadBean.setName(mediaBean.getName());
			uploadBean.setSuccess(false);
			uploadBean.setProgress(0);
			uploadBean.setDownload(false);
			uploadBean.setTime(System.currentTimeMillis());
			uploadBean.setLiveing(true);
			uploadBean.setMd5(md5);
			// A database error is only printed; the upload still goes on with the same md5 key.
			try {
				mDbUtils.saveOrUpdate(uploadBean);
			} catch (DbException e) {
				e.printStackTrace();
			}
			uploadListener = new MyUploadListener(mContext, md5,
					false);

			fileInput = new FileInputStream(file.getPath());
			// Data goes in 10240-byte chunks with a 5 ms pause before each; a 1,048,576-byte file
			// takes 103 reads, so at least about 0.5 s of pauses.
			byte[] buffer = new byte[10240];
			int size = 0;
			// itotalsize is a double so the division gives a fraction; a 25,000-byte file reports
			// 10240/25000 = 0.4096 after the first chunk. An empty file never enters the loop.
			double itotalsize = 0;
			long length = file.length();
			while ((size = fileInput.read(buffer, 0, buffer.length)) != -1) {
				Thread.sleep(5);
				dout.write(buffer, 0, size);
				dout.flush();
				itotalsize += size;
				double percent = itotalsize / length;
				if (percent <= 1) {
					uploadListener.progress(percent);
				}
				Log.i("FileTrans", "client, send file data \u02dasize :: " + size
						+ "   totoal size ::" + itotalsize);
			}
			// sent is set before the counters and closes below, so an exception from them does not
			// also report failure.
			uploadListener.success();
			sent = true;
			leftNum--;
			mHandler.sendEmptyMessage(291);
			fileInput.close();
			// Closing dout also closes the socket; the finally block's closes then do nothing
			// more.
			dout.close();

		} catch (Exception e) {
			Log.e("FileTrans", "client, send file, fail, " + e.hashCode()
					+ "   " + e.getMessage());
			// An upload that breaks off before its last byte is marked failed.
			if (!sent && uploadListener != null) {
				uploadListener.failure(e);
			}
		} finally {
			try {
				if (fileInput != null) {
					fileInput.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
			// Runs on every path, including the early returns for server codes and failures, after
			// the file and socket are closed.
			sendBroadcast();
		}
	}

	/**
	 * Reads the reply as text, not as JSON: it takes what follows `code":` and `key":` up to the
	 * next comma and strips quotes from the key only. For example,
	 * {"code":2002,"key":"o_media_upload",...} gives {"2002", "o_media_upload"}. A reply that
	 * lacks either field, or has no comma after it, makes substring throw; both callers catch
	 * that.
	 */
	public String[] getCode(Object message) {
		String msg = message.toString();
		int first = msg.indexOf("code\":");
		int end = msg.indexOf(",", first);

		String code = msg.substring(first, end).replace("code\":", "");

		first = msg.indexOf("key\":");
		end = msg.indexOf(",", first);
		String key = msg.substring(first, end).replace("key\":", "")
				.replace("\"", "");

		String[] data = { code, key };
		return data;
	}

	private void sendBroadcast() {
		// Only the action "refresh" is set, so the broadcast reaches receivers registered for that
		// action.
		Intent intent = new Intent();
		intent.setAction("refresh");
		mContext.sendBroadcast(intent);
	}

}
