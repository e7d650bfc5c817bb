package com.lanveria.network;

/**
 * One download task of AppHttpDownLoadController: where it comes from, where it is saved, the
 * connect timeout, the progress period and whether it was canceled.
 */
public class HttpDownloadMode {
	private int id;
	private String downloadUrl;
	private String saveFilePath;
	private int timeout;
	private long timerPeriod;
	private volatile boolean canceled = false;

	public HttpDownloadMode(int id, String downloadUrl, String saveFilePath, int timeout, long timerPeriod) {
		this.id = id;
		this.downloadUrl = downloadUrl;
		this.saveFilePath = saveFilePath;
		this.timeout = timeout;
		this.timerPeriod = timerPeriod;
	}

	public int getId() {
		return id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public int getTimeout() {
		return timeout;
	}

	public long getTimerPeriod() {
		return timerPeriod;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
