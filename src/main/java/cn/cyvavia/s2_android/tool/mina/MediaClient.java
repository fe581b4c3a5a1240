/*
 * Uploads local media files to a server, and deletes media there, over plain sockets on port 10748
 * at SocketUtil.ip, with one JSON request line per connection. Each upload or delete is queued on
 * a shared single-thread executor, so transfers run one after another. Each task raises the static
 * uploadCount once, and each outcome of a task posts one message to mHandler, which lowers it
 * again. An upload writes a header line, reads a status reply, records an UploadBean row keyed by
 * an MD5 of name and date, and then streams the file bytes. When uploadCount returns to zero, the
 * handler tallies the batch held in mFileData against successful rows and reports the result as a
 * notification or a broadcast. The total and leftNum counts feed progress reports sent through
 * SocketUtil's own session.
 */
package cn.cyvavia.s2_android.tool.mina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.cyvavia.s2_android.R;
import cn.cyvavia.s2_android.activity.contactbackup.ContactBackUpActivity;
import cn.cyvavia.s2_android.application.MyApplication;
import cn.cyvavia.s2_android.bean.BaseSendData;
import cn.cyvavia.s2_android.bean.MediaBean;
import cn.cyvavia.s2_android.bean.UploadBean;
import cn.cyvavia.s2_android.tool.AbToastUtil;
import cn.cyvavia.s2_android.tool.JsonUtil;
import cn.cyvavia.s2_android.tool.Md5;
import cn.cyvavia.s2_android.tool.MessageCallBack;
import cn.cyvavia.s2_android.tool.MyUploadListener;
import cn.cyvavia.s2_android.tool.NoticeUtil;
import cn.cyvavia.s2_android.tool.SocketUtil;
import cn.cyvavia.s2_android.tool.UiUtils;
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

public class MediaClient {

    /**
     * Shared by all instances. It is raised on the calling thread for each queued upload or delete
     * and lowered on the handler's thread once per handled message. Zero means no task is
     * outstanding: that starts a fresh batch in sendMedia and triggers the batch summary.
     */
    public static int uploadCount = 0;
    /**
     * One worker for all instances, so uploads and deletes run strictly in queue order and only
     * one transfer socket is open at a time. The Thread objects handed to it are never started
     * themselves; only their run method executes on this worker.
     */
    public static ExecutorService pool = Executors.newSingleThreadExecutor();
    Context mContext;
    DbUtils mDbUtils;
    /**
     * Files of the current batch, shared across instances. Each send call appends to it, and the
     * handler empties it once the batch has been tallied.
     */
    private static ArrayList<MediaBean> mFileData = new ArrayList<MediaBean>();

    /**
     * Must be called on a thread that has a Looper, such as the main thread. The field initializer
     * creates mHandler with the no-argument Handler constructor, which binds to the constructing
     * thread's Looper and throws if there is none.
     */
    public MediaClient(Context context) {
        this.mContext = context;
        this.mDbUtils = DbUtils.create(context);
    }

    /**
     * Counts the delete into uploadCount before queueing it, so the single result message it posts
     * closes it out like an upload would. It runs after any uploads already waiting in the pool.
     */
    public void deleteMedia(final MediaBean bean){
        Thread sendFileThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteNBMedia(bean);
            }
        });
        uploadCount++;
        pool.execute(sendFileThread);
    }
    /**
     * Sends one o_media_delete request carrying the media's type and id and this device's Wi-Fi
     * MAC, then reads a single reply line. The socket is closed in finally whatever the outcome.
     */
    private void deleteNBMedia(MediaBean mediaBean){
        Socket socket = null;
        try {
            socket = new Socket(SocketUtil.ip, 10748);
            InputStream in = socket.getInputStream();
            DataInputStream din = new DataInputStream( in );
            OutputStream out = socket.getOutputStream();
            DataOutputStream dout = new DataOutputStream( out );
            BaseSendData baseSendData = new BaseSendData();
            baseSendData.addParam("key", JsonUtil.stringToUrlCode("o_media_delete"));
            baseSendData.addParam("type", JsonUtil.stringToUrlCode(mediaBean.getType()+""));
            baseSendData.addParam("media_id", JsonUtil.stringToUrlCode(mediaBean.getMedia_id()+""));
            baseSendData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil.getWifiMAC(MyApplication.getInstance())));
            baseSendData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
            String msg= baseSendData.toJsonStr()+"\r\n";
            dout.writeBytes(msg);
            dout.flush();
            Log.i("FileTrans", "client, send data to server :: "+msg);
            // DataInputStream.readLine stops at the first line end, so only the first reply line
            // is decoded and parsed for its code.
            msg = JsonUtil.urlCodeToString(din.readLine());
            // A success code (0, 1000, 2000 or 3000) posts 0 with the name. Any other reply, like
            // an exception below, posts 1, so each delete counts uploadCount down once.
            String code = getCode(msg)[0];
            if("0".equals(code) || "1000".equals(code) || "2000".equals(code) || "3000".equals(code)){
                Message message=new Message();
                message.what=0;
                Bundle bundle=new Bundle();
                bundle.putString("name",mediaBean.getName());
                message.setData(bundle);
                mHandler.sendMessage(message);
            }else {
                mHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            Log.e("FileTrans", "client, send file, fail, " + e.hashCode() + "   "+ e.getMessage());
            mHandler.sendEmptyMessage(1);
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
     * Pulls two fields out of a JSON-like string by text search rather than parsing. The code runs
     * from after code": to the next comma and keeps any quotes, while the key has its quotes
     * stripped. For {"code":1000,"key":"x",...} this gives ["1000", "x"]. If code": is missing, or
     * no comma follows a field, substring throws StringIndexOutOfBoundsException, which the
     * callers' catch blocks turn into a failure message.
     */
    public String [] getCode(Object message){
        String tmp = message.toString();
        int index1 = tmp.indexOf("code\":");
        int index2 = tmp.indexOf(",",index1);
        String code = tmp.substring(index1,index2).replace("code\":","");
        index1 = tmp.indexOf("key\":");
        index2 = tmp.indexOf(",",index1);
        String key = tmp.substring(index1,index2).replace("key\":","").replace("\"","");
        String [] result = {code,key};
        return result;
    }
    /**
     * Queues one upload task per bean, raising uploadCount once for each. It first tells the
     * server how many files are coming via fileUploadInfo.
     */
    public void sendMedia(List<MediaBean> mediaBean){
        // Both counts are reset to this batch's size, replacing the counts of any batch still in
        // flight.
        total = mediaBean.size();
        leftNum = mediaBean.size();
        fileUploadInfo(total, leftNum);

        // With no task outstanding, the previous batch's files are dropped. Otherwise the new
        // files join the running batch, so both are tallied together in a single summary.
        if (uploadCount == 0){
            mFileData.clear();
        }
        mFileData.addAll(mediaBean);
        for (final MediaBean bean : mediaBean){
            uploadCount++;
            Thread sendFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendNBMedia(bean);
                }
            });
            pool.execute(sendFileThread);
        }
    }

    /**
     * Batch size, and uploads not yet finished. leftNum is lowered on the pool thread after each
     * completed stream and read on the handler thread when message 291 arrives.
     */
    int total;
    int leftNum;
    /**
     * Reports progress as an o_upload_file_info message with total, remaining count and this
     * device's name. It goes out over SocketUtil's shared session, not over a per-file socket.
     */
    private void fileUploadInfo(int total, int left) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key",JsonUtil.stringToUrlCode("o_upload_file_info"));
        map.put("total",JsonUtil.stringToUrlCode(total+""));
        map.put("left",JsonUtil.stringToUrlCode(left+""));
        map.put("hostname",JsonUtil.stringToUrlCode(ContactBackUpActivity.getDeviceName()));
        map.put("socket_id",JsonUtil.stringToUrlCode("1"));
        // All three callbacks are empty, so the server's answer to a progress report has no
        // effect.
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

    /**
     * Uploads one media file. It sends the header, stops on a rejecting status code, records an
     * UploadBean row, then streams the file in 10 KB chunks and reports progress through
     * MyUploadListener. Each outcome posts one handler message: the status code, 291 on a finished
     * stream, or 2998 on an exception before sent is set.
     */
    private void sendNBMedia(MediaBean mediaBean){
        UploadListener uploadListener = null;
        boolean sent = false;
        Socket socket = null;
        FileInputStream fileInput = null;
        try {
            File file = new File(mediaBean.getUrl());
            socket = new Socket(SocketUtil.ip, 10748);
            InputStream in = socket.getInputStream();
            DataInputStream din = new DataInputStream( in );
            OutputStream out = socket.getOutputStream();
            DataOutputStream dout = new DataOutputStream( out );
            BaseSendData baseSendData = new BaseSendData();
            baseSendData.addParam("key", JsonUtil.stringToUrlCode("o_media_upload"));
            baseSendData.addParam("type", JsonUtil.stringToUrlCode(mediaBean.getType()+""));
            baseSendData.addParam("media_name", JsonUtil.stringToUrlCode(mediaBean.getName()));
            // The header announces the file's byte length, which is the number of bytes streamed
            // after the reply.
            baseSendData.addParam("total", JsonUtil.stringToUrlCode(file.length()+""));
            baseSendData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil.getWifiMAC(MyApplication.getInstance())));
            baseSendData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
            String msg= baseSendData.toJsonStr()+"\r\n";
            dout.writeBytes(msg);
            dout.flush();
            Log.i("FileTrans", "client, send data to server :: "+msg);
            msg = JsonUtil.urlCodeToString(din.readLine());
            String [] data = getCode(msg);
            // contains is used because the code keeps whatever quoting it had in the reply. Each
            // of these four codes ends the upload before any file bytes are sent, and the code
            // itself becomes the handler message.
            if(data[0].contains("2002")) {
                mHandler.sendEmptyMessage(2002);
                return;
            }
            if(data[0].contains("2003")) {
                mHandler.sendEmptyMessage(2003);
                return;
            }
            if(data[0].contains("2001")) {
                mHandler.sendEmptyMessage(2001);
                return;
            }
            if(data[0].contains("2998")) {
                mHandler.sendEmptyMessage(2998);
                return;
            }
            // The row key is the file name from the url plus the media's date. Uploading the same
            // file again therefore finds and reuses its row instead of adding one.
            String md5 = Md5.generate(file.getName()+mediaBean.getUp_date());
            UploadBean uploadBean = mDbUtils.findFirst(Selector.from(UploadBean.class).where("md5", "=", md5));
            if (uploadBean == null) {
                uploadBean = new UploadBean();
            }

            // Every field is reset, so a reused row starts over as a live, unfinished,
            // zero-progress upload stamped with the current time.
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
            // A database failure is only printed; the file is still sent.
            try {
                mDbUtils.saveOrUpdate(uploadBean);
            } catch (DbException e) {
                e.printStackTrace();
            }
            uploadListener=new MyUploadListener(mContext,md5,false);
            // 文件输入流, 读取 client 要发送给 server 的文件
            fileInput = new FileInputStream(file.getPath());
            // 定义 client 向 server 发送的文件流大小, 即每次发送多少 byte, 每次读取多少 byte
            byte[] buffer = new byte[10 * 1024];
            int size = -1;
            double itotalsize=0;
            long length = file.length();
            // read returns -1 only at end of file. For a 25600-byte file, the chunks give progress
            // 0.4, 0.8 and 1.0. An empty file skips the loop and reports success with no progress
            // call.
            while ((size = fileInput.read(buffer,0,buffer.length)) != -1) {
                // The 5 ms pause per chunk caps throughput at roughly 10 KB per 5 ms, about 2 MB
                // per second.
                Thread.sleep(5);
                dout.write(buffer, 0, size);
                dout.flush();
                itotalsize+=size;
                double percent = itotalsize/length;
                // The ratio can pass 1 only if the file grows while it is being read; such values
                // are not reported.
                if(percent<=1){
                    uploadListener.progress(percent);
                }
                Log.i("FileTrans", "client, send file data ˚size :: "+ size + "   totoal size ::" + itotalsize);
            }
            uploadListener.success();
            // sent is set before the closes below. If a close then throws, the catch posts no
            // second message, which would lower uploadCount twice.
            sent = true;
            leftNum--;
            mHandler.sendEmptyMessage(291);
            fileInput.close();
            dout.close();
        } catch (Exception e) {
            Log.e("FileTrans", "client, send file, fail, " + e.hashCode() + "   "+ e.getMessage());
            // An upload that breaks off is marked failed.
            if (!sent) {
                if (uploadListener != null) {
                    uploadListener.failure(e);
                }
                mHandler.sendEmptyMessage(2998);
            }
        }finally {
            // The file and the socket are closed and the refresh broadcast goes out on every
            // outcome, including the early returns for server status codes and any exception.
            try {
                if (fileInput != null) {
                    fileInput.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
            sendBroadcast();
        }
    }
    /**
     * Tells any receiver registered for the refresh action to reload. Only sendNBMedia sends it;
     * deletes and path uploads do not.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("refresh");
        mContext.sendBroadcast(intent);
    }

    /**
     * Same batching as sendMedia, but every file goes to the given server path through
     * sendNBMediaWithPath.
     */
    public void sendMediaWithPath(List<MediaBean> mediaBean,String path){
        total = mediaBean.size();
        leftNum = mediaBean.size();
        fileUploadInfo(total, leftNum);

        if (uploadCount == 0){
            mFileData.clear();
        }
        mFileData.addAll(mediaBean);
        for (final MediaBean bean : mediaBean){
            uploadCount++;
            Thread sendFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendNBMediaWithPath(bean,path);
                }
            });
            pool.execute(sendFileThread);
        }
    }
    /**
     * Uploads one file as an o_file_upload to a server path, without type or media name. It uses
     * the same row bookkeeping and streaming as sendNBMedia. After the stream it reads a reply
     * line and only logs it.
     */
    private void sendNBMediaWithPath(MediaBean bean,String path){
        UploadListener uploadListener = null;
        boolean sent = false;
        Socket socket = null;
        FileInputStream fileInput = null;
        try {
            File file = new File(bean.getUrl());
            socket = new Socket(SocketUtil.ip, 10748);
            InputStream in = socket.getInputStream();
            DataInputStream din = new DataInputStream( in );
            // 这个是输出流, 在这个输出流中的各种数据, 最终会到达 和这个 socket
            OutputStream out = socket.getOutputStream();
            // 创建一个 DataOutputStream, 逻辑处理后的一些数据会存放在这个对象中
            DataOutputStream dout = new DataOutputStream( out );
            BaseSendData baseSendData = new BaseSendData();
            baseSendData.addParam("key", JsonUtil.stringToUrlCode("o_file_upload"));
            baseSendData.addParam("socket_id", JsonUtil.stringToUrlCode("1"));
            // A null or root path puts the file at the root. Otherwise the name is appended, so
            // "/docs" and "a.jpg" give "/docs/a.jpg".
            if("/".equals(path)||path == null){
                baseSendData.addParam("path", JsonUtil.stringToUrlCode("/"+bean.getName()));
            }else{
                baseSendData.addParam("path", JsonUtil.stringToUrlCode(path+"/"+bean.getName()));
            }
            baseSendData.addParam("total", JsonUtil.stringToUrlCode(file.length()+""));
            baseSendData.addParam("device", JsonUtil.stringToUrlCode(WiFiUtil.getWifiMAC(MyApplication.getInstance())));
            String msg= baseSendData.toJsonStr()+"\r\n";
            dout.writeBytes(msg);
            dout.flush();
            Log.i("FileTrans", "client, send data to server :: "+msg);
            msg = JsonUtil.urlCodeToString(din.readLine());
            String [] data = getCode(msg);
            // Only 1002 and 1003 stop this upload early; any other reply code goes on to send the
            // file.
            if(data[0].contains("1002")) {
                mHandler.sendEmptyMessage(1002);
                return;
            }
            if(data[0].contains("1003")) {
                mHandler.sendEmptyMessage(1003);
                return;
            }
            String md5 = Md5.generate(file.getName()+bean.getUp_date());
            UploadBean uploadBean = mDbUtils.findFirst(Selector.from(UploadBean.class).where("md5", "=", md5));
            if (uploadBean == null) {
                uploadBean = new UploadBean();
            }

            uploadBean.setType(bean.getType());
            uploadBean.setPath(bean.getUrl());
            uploadBean.setSize(file.length());
            uploadBean.setName(bean.getName());
            uploadBean.setSuccess(false);
            uploadBean.setProgress(0);
            uploadBean.setDownload(false);
            uploadBean.setTime(System.currentTimeMillis());
            uploadBean.setLiveing(true);
            uploadBean.setMd5(md5);
            try {
                mDbUtils.saveOrUpdate(uploadBean);
            } catch (DbException e) {
                e.printStackTrace();
            }

            uploadListener=new MyUploadListener(mContext,md5,false);
            fileInput = new FileInputStream(file.getPath());
            // 定义 client 向 server 发送的文件流大小, 即每次发送多少 byte, 每次读取多少 byte
            byte[] buffer = new byte[10 * 1024];
            int size = -1;
            double itotalsize=0;
            long length = file.length();
            while ((size = fileInput.read(buffer,0,buffer.length)) != -1) {
                Thread.sleep(5);
                dout.write(buffer, 0, size);
                dout.flush();
                itotalsize+=size;
                double percent = (itotalsize)/length;
                if(percent<=1){
                    uploadListener.progress(percent);
                }
                Log.i("FileTrans", "client, send file data ˚size :: "+ size + "   totoal size ::" + itotalsize);
            }
            uploadListener.success();
            sent = true;
            leftNum--;
            mHandler.sendEmptyMessage(291);
            fileInput.close();
            dout.close();
            Log.i("FileTrans", "client, send file, finish");
            msg = din.readLine();
            Log.i("FileTrans", "client, receive data from server :: "+ msg);
        } catch (Exception e) {
            Log.e("FileTrans", "client, send file, fail, " + e.hashCode() + "   "+ e.getMessage());
            // An upload that breaks off is marked failed and counted as done (the reply read after
            // a finished upload also throws, as closing dout closes the socket).
            if (!sent) {
                if (uploadListener != null) {
                    uploadListener.failure(e);
                }
                mHandler.sendEmptyMessage(2998);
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
        }
    }

    /**
     * Runs on the Looper thread that built this client, so the toasts, notifications and
     * broadcasts all happen there. The pool thread only posts messages.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // uploadCount is decremented once for every handled message, whatever its what, and
            // the summary below runs when it reaches zero while files of a batch wait for one:
            // mFileData is emptied once they are counted, so a later delete shows no summary.
            uploadCount--;
            // The non-empty check keeps a final delete, or a second zero in the same batch, from
            // producing a summary.
            if (uploadCount ==0 && !mFileData.isEmpty()){
                List<UploadBean> beans=new ArrayList<UploadBean>();
                try {
                    // Reads every finished upload row, newest first. If the query throws, beans
                    // stays empty and every file of the batch counts as failed.
                    beans=mDbUtils.findAll(Selector.from(UploadBean.class)
                            .where("isDownload", "=", false).and("success","=",true)
                            .orderBy("time",true));
                } catch (Exception e) {

                }

                // Each batch file is matched by rebuilding its key from getName() and its date.
                // The uploads build the key from the file name of getUrl(), so a file counts as a
                // success only when those two names agree. A batch file listed twice is counted
                // once per entry.
                int sucNum = 0;
                for (int i = 0; i < beans.size(); i++){
                    for (int j = 0; j < mFileData.size(); j++){
                        if (beans.get(i).getMd5().equals(Md5.generate(mFileData.get(j).getName() + mFileData.get(j).getUp_date()))){
                            sucNum++;
                        }
                    }
                }

                // For example, 5 batch files with 3 matching rows give sucNum 3 and failNum 2.
                int failNum = mFileData.size() - sucNum;
                mFileData.clear();
                // In the background, the result goes out as a system notification, and the return
                // skips the switch, so this last message's own toast or 291 progress report is
                // dropped. In the foreground, an s2_notice broadcast carries the counts instead.
                if (!UiUtils.isRunningForeground(mContext)){
                    String message = NoticeUtil.getNoticeLoadMessage(mContext,sucNum,failNum);
                    String content = mContext.getString(R.string.notice_upload) + "  "+message;
                    NoticeUtil.sendNotice(mContext, content);
                    return;
                }else {
                    //发送通知
                    Intent i = new Intent("s2_notice");
                    i.putExtra("from","upload");
                    i.putExtra("successNum",sucNum);
                    i.putExtra("failNum",failNum);
                    mContext.sendBroadcast(i);
                }
            }
            // Delete results (0 and 1) and upload status codes become toasts. Codes 1002/2002 and
            // 1003/2003 show the same text for the path and media uploads respectively.
            switch (msg.what) {
                case 0://删除
                    AbToastUtil.showToast(mContext,msg.getData().getString("name")+"已删除");
                    break;
                case 1://删除 失败
                    AbToastUtil.showToast(mContext,mContext.getString(R.string.delete_fail));
                    break;
                case 1002://上传 文件已存在
                    AbToastUtil.showToast(MyApplication.getInstance(),"文件已存在");
                    break;
                case 1003://上传  存储空间不足
                    AbToastUtil.showToast(MyApplication.getInstance(),"存储空间不足!");
                    break;
                case 2002://上传 文件已存在
                    AbToastUtil.showToast(MyApplication.getInstance(),"文件已存在");
                    break;
                case 2003://上传  存储空间不足
                    AbToastUtil.showToast(MyApplication.getInstance(),"存储空间不足!");
                    break;
                case 2001://上传 未知错误
                    AbToastUtil.showToast(MyApplication.getInstance(),"上传发生未知错误");
                    break;
                case 2998://上传 失败
                    AbToastUtil.showToast(MyApplication.getInstance(),"上传失败");
                    break;
                // Sent after each finished stream; it re-reports the batch total with the lowered
                // leftNum.
                case 291:
                    fileUploadInfo(total, leftNum);
                    break;
            }
        };
    };
}
