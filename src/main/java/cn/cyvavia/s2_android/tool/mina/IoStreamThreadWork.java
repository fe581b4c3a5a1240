/*
 * A thread that copies one file to a given output stream in 2048-byte chunks and reports the
 * fraction sent, then success or failure, to an UploadListener. The constructor opens the file and
 * wraps both streams. run does the copy and always closes both streams, so an instance copies only
 * once. The getters and setters expose the buffered streams; one set before run replaces the
 * stream that run reads or writes.
 */
package cn.cyvavia.s2_android.tool.mina;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class IoStreamThreadWork extends Thread {
    public static final int BUFFER_SIZE = 2048;
    private BufferedInputStream bis;
    private BufferedOutputStream bos;
    private long fileSize;
    private UploadListener mUploadListener;

    public IoStreamThreadWork(File file, OutputStream os, UploadListener uploadListener) {
        // The length is read once, here, and every progress fraction is measured against it.
        this.fileSize = file.length();
        try {
            FileInputStream fis = new FileInputStream(file);
            this.bis = new BufferedInputStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        this.bos = new BufferedOutputStream(os);
        this.mUploadListener = uploadListener;
    }

    @Override
    public synchronized void run() {
        byte[] bufferByte = new byte[BUFFER_SIZE];
        int bytesRead;
        double totalData = 0;
        try {
            while ((bytesRead = bis.read(bufferByte)) != -1) {
                bos.write(bufferByte, 0, bytesRead);
                // Flushing each chunk pushes the bytes out before their progress is reported.
                bos.flush();
                totalData += bytesRead;
                // E.g. a 5000-byte file reports about 0.41, 0.82 and 1.0.
                double percent = totalData / fileSize;
                if (percent <= 1.0) {
                    mUploadListener.progress(percent);
                }
            }
            bos.flush();
            mUploadListener.success();
        } catch (Exception e) {
            e.printStackTrace();
            mUploadListener.failure(e);
        } finally {
            try {
                // Closing the buffered wrapper also closes the caller's OutputStream.
                bos.close();
                // bis stays null when the constructor could not open the file; the read above then
                // failed and the listener got that failure.
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public BufferedInputStream getBis() {
        return bis;
    }

    public void setBis(BufferedInputStream bis) {
        this.bis = bis;
    }

    public BufferedOutputStream getBos() {
        return bos;
    }

    public void setBos(BufferedOutputStream bos) {
        this.bos = bos;
    }
}
