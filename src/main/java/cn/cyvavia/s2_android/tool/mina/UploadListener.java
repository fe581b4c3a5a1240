/*
 * Receives a file upload's progress as a fraction, then its success or failure.
 */
package cn.cyvavia.s2_android.tool.mina;

public interface UploadListener {
	void progress(double percent);

	void success();

	void failure(Exception e);
}
