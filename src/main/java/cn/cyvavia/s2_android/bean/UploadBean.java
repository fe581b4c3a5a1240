package cn.cyvavia.s2_android.bean;

/**
 * One upload or download record, stored by DbUtils in the table UploadBean; the field names are
 * the column names the queries use. md5 (of name plus modification time) keys the row, progress
 * runs from 0 to 1, time is the start in milliseconds.
 */
public class UploadBean {
	private int id;
	private String name;
	private long size;
	private long time;
	private int type;
	private double progress;
	private String path;
	private String md5;
	private String thumbPath;
	private boolean isDownload;
	private boolean isLiveing;
	private boolean selected;
	private boolean success;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public boolean isLiveing() {
		return isLiveing;
	}

	public void setLiveing(boolean isLiveing) {
		this.isLiveing = isLiveing;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
