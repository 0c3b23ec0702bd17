/*
 * Plain holder for one download: package, app name, URL, save location, status and report URL,
 * plus request method, body, type, action, retries and extra data. DownloadDao copies the first
 * group to and from downloadsofts; the request fields have no column there. The fields are
 * declared after the accessors.
 */
package com.belrerel.ad;

public class DownloadInfo {
	
	private String packageName;
	private String fileName;
	private String downloadUrl;



	private String requestMethod;
	private String postBody;


	public String getFileName() {
		return fileName;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * When the object comes from DownloadDao, this is the stored savePath, so it holds the
	 * directory and file name joined with a slash.
	 */
	public String getSaveDir() {
		return saveDir;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getPostBody() {
		return postBody;
	}

	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	public String getAppName() {
		return appName;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getRequestAction() {
		return requestAction;
	}

	public void setResportUrl(String resportUrl) {
		this.resportUrl = resportUrl;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getResportUrl() {
		return resportUrl;
	}

	public int getRetries() {
		return retries;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	private String saveDir;

	
	/**
	 * Request type is -1 until set.
	 */
	private int requestType = -1;

	private String appName;
	/**
	 * Starts at 0; DownloadDao stores it as the downloadstatu column and queries by it in
	 * getByStatus.
	 */
	private int downloadStatus;
	private String requestAction;
	private String resportUrl;
	private String extraInfo;
	private int retries;
	private String adUnitId;
	private String remark = null;


}
