/*
 * Uploads local files to the device over plain sockets, and sends progress notices over the
 * SocketUtil message connection. sendFile adds the files to a static batch list, sends a start
 * notice, and queues one sendNBFile task per file on a shared single-thread pool, so uploads run
 * one after another. sendNBFile sends a JSON header line and reads the device's reply. Unless the
 * reply carries 1002 or 1003, it writes an UploadBean row and streams the file, reporting progress
 * through a MyUploadListener. Each file posts one message to mHandler, which lowers the static
 * counter and broadcasts the batch totals when it reaches zero.
 */
package cn.cyvavia.s2_android.tool.mina;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.BaseSendData;
import cn.cyvavia.s2_android.bean.FileBean;
import cn.cyvavia.s2_android.bean.UploadBean;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IoSession;

public class FileClient {
    Context mContext;
    DbUtils mDbUtils;
    /**
     * Files queued but not yet reported through mHandler, shared by all instances. sendFile raises
     * it once per file and handleMessage lowers it once per message.
     */
    public static int uploadFileCount = 0;
    /**
     * One worker thread, so queued files upload one at a time in queue order.
     */
    public static ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * Files of the current batch, cleared only when a new call finds no upload pending.
     */
    private static ArrayList<FileBean> mFileData = new ArrayList<FileBean>();

    public FileClient(Context context) {
        this.mContext = context;
        mDbUtils = DbUtils.create(context);
    }

    public void sendFile(final List<FileBean> fileBean, final String path) {
        // total and leftNum are per-instance and overwritten by each call, so a second batch on
        // the same instance restarts both counts.
        leftNum = fileBean.size();
        total = fileBean.size();
        if (uploadFileCount == 0) {
            mFileData.clear();
        }
        mFileData.addAll(fileBean);
        // The start notice sends total and left equal, since nothing has been sent yet.
        fileUploadInfo(fileBean.size(), fileBean.size());//上传开始告知
        for (final FileBean bean : fileBean) {
            uploadFileCount++;
            // The Thread is only used as a Runnable: the pool calls its run method on the pool's
            // own thread and never starts it.
            Thread sendFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendNBFile(bean, path);
                }
            });
            pool.execute(sendFileThread);
        }
    }

    int total = 0;            //所有需要上传的文件数量
    int leftNum = 0;        //剩余上传文件数量
    /**
     * A Handler built without a Looper uses the Looper of the thread that creates this FileClient,
     * so handleMessage runs there, not on the upload thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs for every message, whatever its code, since sendNBFile posts exactly one per
            // file.
            uploadFileCount--;
            if (uploadFileCount == 0) {
                List<UploadBean> beans = new ArrayList<UploadBean>();
                try {
                    // If the query throws, the list stays empty and every file counts as failed.
                    beans = mDbUtils.findAll(Selector.from(UploadBean.class).where("isDownload", "=", false).and("success", "=", true));
                } catch (Exception e) {

                }
                int successNum = 0;
                // A row counts for a batch file when its md5 is the one sendNBFile keys that file's
                // row with (local file name plus modification time), so rows of other files with
                // the same name and type do not count.
                for (int i = 0; i < beans.size(); i++) {
                    for (int j = 0; j < mFileData.size(); j++) {
                        if (beans.get(i).getMd5().equals(Md5.generate(new File(mFileData.get(j).getPath()).getName() + mFileData.get(j).getLast_modified()))) {
                            successNum++;
                        }
                    }
                }
                // E.g. 4 batch files with 3 matching rows gives 1 failure.
                int failNum = mFileData.size() - successNum;
                Intent i = new Intent("s2_notice");
                i.putExtra("from", "upload");
                i.putExtra("successNum", successNum);
                i.putExtra("failNum", failNum);
                // The totals are broadcast whether or not the app is in the foreground.
                mContext.sendBroadcast(i);
            }
            // 291 is sent after a file's bytes are written. 1002 and 1003 are sent when the device
            // reply contains those codes, 2998 when the upload fails.
            switch (msg.what) {
                case 291:
                    // Sends the remaining count after sendNBFile lowered it, e.g. total 3 gives
                    // left 2 after the first file.
                    fileUploadInfo(total, leftNum);
                    break;
                case 1002:
                    AbToastUtil.showToast(MyApplication.getInstance(), "文件已存在");
                    break;
                case 1003:
                    AbToastUtil.showToast(MyApplication.getInstance(), "存储空间不足!");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends an o_upload_file_info message with URL-encoded values over the shared SocketUtil
     * connection. All three callbacks are empty, so the reply and any error are ignored.
     */
    private void fileUploadInfo(int total, int left) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", JsonUtil.stringToUrlCode("o_upload_file_info"));
        map.put("total", JsonUtil.stringToUrlCode("" + total));
        map.put("left", JsonUtil.stringToUrlCode("" + left));
		map.put("hostname", JsonUtil.stringToUrlCode(ContactBackUpActivity.getDeviceName()));
		map.put("socket_id", JsonUtil.stringToUrlCode("1"));
		SocketUtil.getInstance().sendMessage(map, new MessageCallBack() {

			@Override
			public void success(IoSession session, Object message, String code) {
			}

			@Override
			public void failure(IoSession session, Object message, String code) {
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
			}
		});
    }

    /**
     * Runs on the pool thread. It opens a fresh socket per file, sends one header line, reads one
     * reply line, and only then streams raw file bytes on the same socket.
     */
    public void sendNBFile(FileBean fileBean, String path) {
        UploadListener uploadListener = null;
        boolean sent = false;
        Socket socket = null;
        FileInputStream fileInput = null;
        try {
            File file = new File(fileBean.getPath());
            // Connects to port 10748 at the address held in SocketUtil.ip.
            socket = new Socket(SocketUtil.ip, 10748);
            InputStream in = socket.getInputStream();
            DataInputStream din = new DataInputStream(in);
            OutputStream out = socket.getOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            //数据准备
            BaseSendData baseSendData = new BaseSendData();
            baseSendData.addParam("key", JsonUtil.stringToUrlCode("o_file_upload"));
            baseSendData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
            // A null or "/" target gives "/name", otherwise e.g. "/docs" gives "/docs/name".
            if ("/".equals(path) || path == null) {
                baseSendData.addParam("path", JsonUtil.stringToUrlCode("/" + fileBean.getName()));
            } else {
                baseSendData.addParam("path", JsonUtil.stringToUrlCode(path + "/" + fileBean.getName()));
            }
            // total is the local file length in bytes.
            baseSendData.addParam("total", JsonUtil.stringToUrlCode("" + file.length()));
            baseSendData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil.getWifiMAC(MyApplication.getInstance())));
            //数据发送
            String msg = baseSendData.toJsonStr() + "\r\n";
            // writeBytes keeps only the low byte of each char, so the header reaches the socket
            // intact only if it is single-byte text.
            dout.writeBytes(msg);
            dout.flush();
            Log.i("FileTrans", "client, send data to server :: " + msg);
            //接收返回信息
            msg = JsonUtil.urlCodeToString(din.readLine());
            // data[0] is the reply's code field and data[1] its key field.
            String[] data = getCode(msg);
            // contains matches the code with or without surrounding quotes. For these two codes no
            // row is written and no bytes are sent.
            if (data[0].contains("1002")) {
                mHandler.sendEmptyMessage(1002);
            } else if (data[0].contains("1003")) {
                mHandler.sendEmptyMessage(1003);
            } else {
                // Uses the local file's name, not fileBean.getName(), and the handler builds its
                // key the same way.
                String md5 = Md5.generate(file.getName() + fileBean.getLast_modified());
                UploadBean uploadBean = mDbUtils.findFirst(Selector.from(UploadBean.class).where("md5", "=", md5));
                if (uploadBean == null) {
                    uploadBean = new UploadBean();
                }
                uploadBean.setType(fileBean.getType());
                uploadBean.setPath(fileBean.getPath());
                uploadBean.setSize(file.length());
                uploadBean.setName(fileBean.getName());
                uploadBean.setSuccess(false);
                uploadBean.setProgress(0.0);
                uploadBean.setDownload(false);
                uploadBean.setTime(System.currentTimeMillis());
                uploadBean.setLiveing(true);
                uploadBean.setMd5(md5);
                try {
                    mDbUtils.saveOrUpdate(uploadBean);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                uploadListener = new MyUploadListener(mContext, md5, false);
                //传文件
                fileInput = new FileInputStream(file.getPath());
                // 10 KB chunks, each written after a 5 ms sleep and flushed at once. E.g. a
                // 25600-byte file reads 10240, 10240 and 5120 bytes, reporting 0.4, 0.8 and 1.0.
                byte[] buffer = new byte[1024 * 10];
                double itotalsize = 0;
                long length = file.length();
                int size = -1;
                while ((size = fileInput.read(buffer, 0, buffer.length)) != -1) {
                    Thread.sleep(5);
                    dout.write(buffer, 0, size);
                    dout.flush();
                    itotalsize += size;
                    double percent = itotalsize / length;
                    // Skips fractions above 1, which happen if the file grew after its length was
                    // read.
                    if (percent <= 1) {
                        uploadListener.progress(percent);
                    }
                    Log.i("FileTrans", "client, send file data \u02dasize :: " + size + "   totoal size ::" + itotalsize);
                }
                uploadListener.success();
                sent = true;
                // leftNum is lowered on the pool thread before 291 is posted, so the handler sees
                // the new value.
                leftNum--;
                mHandler.sendEmptyMessage(291);
                fileInput.close();
                dout.close();
                Log.i("FileTrans", "client, send file, finish");
                //接收返回信息
                msg = din.readLine();
                Log.i("FileTrans", "client, receive data from server :: " + msg);
            }
        } catch (Exception e) {
            // A failure before the last byte, including a refused connection, marks the row failed
            // and counts the file as done (the reply read after a finished upload also throws, as
            // closing dout closes the socket).
            Log.e("FileTrans", "client, send file, fail, " + e.hashCode() + "   " + e.getMessage());
            // Once the last byte is written, a later exception neither marks the row failed nor
            // posts a second message, which would lower the counter twice.
            if (!sent) {
                if (uploadListener != null) {
                    uploadListener.failure(e);
                }
                mHandler.sendEmptyMessage(2998);
            }
        } finally {
            // Closes whatever was opened even when the 1002 or 1003 reply path returned early.
            try {
                if (fileInput != null) {
                    fileInput.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Pulls the code and key fields out by text search rather than JSON parsing. E.g.
     * {"code":1001,"key":"x",...} gives "1001" and "x". A value with no comma after it, or a
     * missing label, makes substring throw, and sendNBFile then treats the upload as failed.
     */
    public String[] getCode(Object message) {
        String msg = message.toString();
        int first = msg.indexOf("code\":");
        int end = msg.indexOf(",", first);
        String code = msg.substring(first, end).replace("code\":", "");
        first = msg.indexOf("key\":");
        end = msg.indexOf(",", first);
        String key = msg.substring(first, end).replace("key\":", "").replace("\"", "");
        String[] data = new String[2];
        data[0] = code;
        data[1] = key;
        return data;
    }
}
