/*
 * Runs one HTTP request on an AsyncTask worker thread and either streams the response body into a
 * file (request types 0 and 2) or keeps it as text (type 1), then reports a result code and
 * message to a Handler. The constructor builds the connection at once, so a failed build sets
 * aborted and performRequest skips the request. Save path, file name and post body are read only
 * in the background, so their setters must run before execute. performRequest sends the request
 * through writeContent and branches on status and type. onPostExecute clears the notification and,
 * when errorCode was set, forwards errorCode, responseContent and a DownloadInfo built from the
 * fields to MessageHelper.
 */
package com.belrerel.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class HttpDownloadTask extends AsyncTask<Object,Integer,Void>{

	/**
	 * Receives the final result message from finishTask.
	 */
	private Handler handler = null;

	/**
	 * Set when building the connection fails or a request throws; performRequest and the download
	 * loop both stop when it is true.
	 */
	private boolean aborted  = false;

	private URL url = null;

	private String urlString = null;

	private HttpURLConnection connection = null;

	/**
	 * Timeouts in milliseconds, applied to the connection in initConnection.
	 */
	private int connectTimeout = 10000;

	private int readTimeout = 10000;

	private String requestMethod = "GET";

	/**
	 * 0 and 2 save the body to a file, 1 keeps it as text; any other value does nothing on a 2xx
	 * status.
	 */
	private int requestType = 0;

	private String postBody = null;
	private String savePath = null;
	private String fileName = null;
	private String packageName = null;

	private String logTag = "LmmobNet";

	private int freeSpaceThreshold = 20;

	/**
	 * -1 means no result was recorded, and finishTask then sends nothing; 100008 marks success and
	 * the other codes come from setError or initConnection.
	 */
	private int errorCode = -1;

	private String requestAction = null;

	/**
	 * Holds either the text response on success or the error message that goes to the handler.
	 */
	private String responseContent = null;

	private boolean progressEnabled = false;


	private Notification notification = null;
	private NotificationManager notificationManager = null;
	private PendingIntent contentIntent = null;
	/**
	 * Denominator for the percentage in updateProgress, set by its case 0.
	 */
	private float totalSize = 0f;
	private Context context = null;
	private String notificationTitle = null;
	private int notificationId = 0;
	private int retries = 0;
	/**
	 * These two times throttle notification updates to at most one per second.
	 */
	private long lastNotifyTime = 0;
	private long currentTime = 0;
	private String adId;

	/**
	 * The connection is configured here with the field values present at construction: GET, form
	 * content type and 10 s timeouts.
	 */
	public HttpDownloadTask(Handler handler,String url,int requestType,String notificationTitle,String requestAction,int retries,Context context,String adId) {
		this.handler = handler;
		this.urlString = url;
		this.requestType = requestType;
		this.notificationTitle = notificationTitle;
		this.requestAction = requestAction;
		this.retries = retries;
		this.context = context;
		this.adId = adId;
		Logger.logInfo(logTag, "LmmobNet()");
		initConnection();
	}

	/**
	 * what 0 records the total size, 1 reports bytes so far, 2 cancels the notification; nothing
	 * happens unless enableProgress was called. For example, value 512000 with totalSize 1024000
	 * gives (512000/1024000)*100 = 50%.
	 */
	private void updateProgress(int what,float value){
		if(!progressEnabled){
			return ;
		}
		switch(what){
		case 0:
			Logger.logInfo(logTag, "sendMessage() -- init the progressbar");
			// totalSize is stored before the throttle check, so case 1 has its denominator even
			// when the 0% notice is skipped.
			totalSize = value;
			if((currentTime - lastNotifyTime) < 1000){
				return;
			}
			if(notification != null && notificationManager != null && context != null && contentIntent != null){
				notification.setLatestEventInfo(context, notificationTitle, "已下载:0%", contentIntent);
				notification.when = System.currentTimeMillis();
				notificationManager.notify(notificationId, notification);
				lastNotifyTime = System.currentTimeMillis();
			}
			break;
		case 1:
			currentTime = System.currentTimeMillis();
			// Calls less than 1000 ms after the last posted update return without notifying;
			// currentTime is still refreshed.
			if((currentTime - lastNotifyTime) < 1000){
				return;
			}
			if(notification != null && notificationManager != null && context != null && contentIntent != null){
				// The float ratio is truncated by the int cast, so 1023 of 1024 bytes shows 99%.
				int val = (int)((value/totalSize)*100);
				notification.setLatestEventInfo(context, notificationTitle, "已下载:"+val+"%", contentIntent);
				notificationManager.notify(notificationId, notification);
				lastNotifyTime = currentTime;
			}
			break;
		case 2:
			if(notificationManager != null){
				notificationManager.cancel(notificationId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a code to a message, then stores the code in errorCode and the message in
	 * responseContent. Codes 100010 and 100015 use obj as the message when it is given, 100007 and
	 * 100008 leave the message null, and unlisted codes embed the code itself. For example,
	 * setError(404,null) sets errorCode 404.
	 */
	private void setError(int code,Object obj){
		String err = null;
		switch(code){
		case -1:
			err = "LMError:服务器响应出错!";
			break;
		case 403:
			err = "LMError:亲，连接服务出错！\r\n请求被服务器禁止!";
			break;
		case 404:
			err = "LMError:访问路径出错!";
			break;
		case 408:
		case 504:
			err = "LMError:网络连接超时!";
			break;
		case 100002:
			err = "LMError:亲，下载失败！\r\n网络出现异常!";
			break;
		case 100003:
			err = "LMError:亲，下载失败！\r\n字符编码出错!";
			break;
		case 100005:
			err = "LMError:亲，下载失败！\r\n操作文件出错!";
			break;
		case 100007:
		case 100008:
			break;
		case 100009:
			err = "LMError:亲，下载失败！\r\n请求的地址端口号有错误!";
			break;
		case 100010:
			err = "LMError:亲，下载失败！\r\n内存卡空间不足!";
			if(obj != null){
				err = String.valueOf(obj);
			}
			break;
		case 100015:
			err = "LMError:下载数据失败!";
			if(obj != null){
				err = String.valueOf(obj);
			}
			break;
		case 500:
			err = "LMError:服务器出错!";
			break;
		case 100030:
			err = "LMError:未知错误!";
			break;
		case 100006:
			if(obj != null){
				Exception e =  (RuntimeException)obj;
				err = e.getMessage();
			}else{
				// errorCode still holds the previous code here, because the new one is assigned
				// only after the switch.
				err = "LMError:未知错误! ErrorCode:"+errorCode;
			}
			break;
		default:
			err = "LMError:未知错误! ErrorCode:"+code;
			break;
		}
		errorCode = code;
		responseContent = err;
		Logger.logInfo(logTag, "handlerMessage() -- the responseContent:"+responseContent);
	}

	/**
	 * Stores the url under key plus adid in the "AdProperties" preferences. It returns without
	 * writing when there is no context or the ad id is blank.
	 */
	private void saveClickUrl(String adid,String key,String url){
		Logger.logInfo(logTag, "setClickUrl() -- the adid is:"+adid+";  the context is:"+context+"; the url is:"+url);
		if(context == null || adid == null || "".equals(adid.trim())){
			return;
		}
		SharedPreferences preference = context.getSharedPreferences("AdProperties", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		String realKey = key+adid;
		Logger.logDebug(logTag, "setClickUrl() -- the key is:"+realKey);
		editor.putString(realKey, url);
		editor.commit();
	}

	/**
	 * Checks the active network first and falls back to the mobile network's info. When isPrompt
	 * is set and neither is available, it shows a toast whose text is looked up by the default
	 * locale's language.
	 */
	public static boolean checkNetwork(Context context,boolean isPrompt){
		boolean isAvailable = false;
		String lang = Locale.getDefault().getLanguage();
		String network_connect_failure = MessageTable.getMessage(lang, "messagedata_checknetwork");

		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectManager.getActiveNetworkInfo();
		if(network != null){
			isAvailable = network.isAvailable();
		}
		if(!isAvailable){
			network = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(network != null){
				isAvailable = network.isAvailable();
			}
			if(!isAvailable){
				if(isPrompt){
					Toast.makeText(context, network_connect_failure, Toast.LENGTH_SHORT).show();
				}
			}
		}

		return isAvailable;
	}

	/**
	 * openConnection does not yet contact the server; the connection is made in writeContent. A
	 * blank URL sets code 100000, and a malformed URL or I/O failure sets 100001; either way
	 * aborted is set and performRequest skips the request.
	 */
	private void initConnection(){

		try{
			Logger.logInfo(logTag, "init()");

			if(urlString == null || "".equals(urlString.trim())){
				aborted = true;
				errorCode = 100000;
				responseContent = "LMError:下载地址为空!";
				return;
			}
			Logger.logInfo(logTag, "init() -- the url is:"+urlString);
			url = new URL(urlString);
			// When DeviceInfo reports that a proxy is needed, the request goes through a fixed
			// HTTP proxy address on port 80.
			if(!DeviceInfo.isProxyRequired(context)){
				connection = (HttpURLConnection) url.openConnection();
			}else{
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172",80));
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			connection.setInstanceFollowRedirects(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(requestMethod);
			connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}catch(MalformedURLException me){
			Logger.logException(me);
			aborted = true;
			errorCode = 100001;
			responseContent = "LMError:与服务器建立连接失败!";
		}catch(IOException ee){
			Logger.logException(ee);
			aborted = true;
			errorCode = 100001;
			responseContent = "LMError:与服务器建立连接失败!";
		}
	}

	/**
	 * Sends the request body or resume header and connects; the response is read later by the
	 * caller.
	 */
	private void writeContent() throws IOException{
		Logger.logInfo(logTag, "writeContent() -- the content is:"+postBody);
		File f = new File(savePath, fileName+".tmp");
		Logger.logInfo(logTag, "writeContent() -- the (savePath+fileName) is:"+savePath+fileName);
		Logger.logInfo(logTag, "writeContent() -- the httpUrlConnection reqMethod is:"+connection.getRequestMethod());
		byte[] b = null;
		//POST方式
		if(postBody != null && !"".equals(postBody.trim())){
			// With a non-blank post body, the UTF-8 bytes are written with a matching
			// Content-Length, and the form content type is replaced by text/xml.
			b = postBody.getBytes("UTF-8");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.addRequestProperty("Content-Length", Integer.toString(b.length));
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.connect();
			OutputStream out = connection.getOutputStream();
			out.write(b);
			out.flush();
			out.close();
		}else{//GET方式
			// File.length is 0 for a missing file, so a first download asks for "bytes=0-"; a
			// 4096-byte .tmp file asks for "bytes=4096-".
			long len = f.length();
			connection.addRequestProperty("Range", "bytes="+len+"-");
			Logger.logInfo(logTag, "writeContent() -- Range bytes:"+len);
			connection.connect();
		}
		Logger.logInfo(logTag, "writeContent() -- start print http header...; the request method is:"+requestMethod);
		printHeaders();
		Logger.logInfo(logTag, "writeContent() -- end print http header...");
	}

	/**
	 * Writes into fileName.tmp under savePath and renames it to fileName only when bytes were
	 * received. A blank path or name, a null stream or an empty savePath from getStorageType
	 * throws RuntimeException, which performRequest maps to 100006 with that message.
	 */
	private void download() throws IOException{
		Logger.logInfo(logTag, "download() -- the savePath is:"+savePath);
		if(savePath == null || "".equals(savePath.trim())){
			throw new RuntimeException("LMError:下载文件保存的路径为空!");
		}
		File dir = new File(savePath);
		if(!dir.exists()){
			Logger.logInfo(logTag, "download() -- the savePath is not exist ,start create..");
			dir.mkdirs();
			Logger.logInfo(logTag, "download() -- the savePath is not exist ,create success.. exist is:"+dir.exists());
		}
		Logger.logInfo(logTag, "download() -- the savePath exist is:"+dir.exists());
		if(fileName == null || "".equals(fileName.trim())){
			throw new RuntimeException("LMError:下载文件保存的文件名为空!");
		}
		InputStream in = connection.getInputStream();
		if(in == null){
			throw new RuntimeException("LMError:从服务器端获取数据出错!");
		}
		Logger.logInfo(logTag, "download() -- the fileName is:"+fileName);
		File f = new File(dir,fileName + ".tmp");

		Logger.logInfo(logTag, "download() -- the saveFile is:"+f.getAbsolutePath());
		// a server that ignores the Range header sends the whole file (200), which starts the file over
		boolean resumed = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
		// A 206 response appends to the partial file; any other status truncates it.
		OutputStream out = new FileOutputStream(f, resumed);
		byte[] buffer = new byte[1024];
		int n = 0;
		int count = 0;
		// count starts at the bytes already on disk, so progress and the success check include
		// earlier runs.
		if(resumed && f.exists()){
			Logger.logInfo(logTag, "download() -- the tmp file is exist!");
			count = (int)f.length();
		}
		// getContentLength returns -1 when the length is unknown; the branch below is taken only
		// for -2.
		int fileLength = connection.getContentLength();
		Logger.logInfo(logTag, "download() -- the content length is:"+fileLength);
		//保存IMMOBHEADER字段的值
		String clickUrl = connection.getHeaderField("Immobheader");
		saveClickUrl(adId, "ImmobHeader_", clickUrl);

		printHeaders();

		Logger.logDebug(logTag, "download() -- the clickUrl is:"+clickUrl);
		if(fileLength == -2){
			errorCode = 100021;
			out.flush();
			in.close();
			out.close();
		}else{
			//断点续传
			String rangelength = connection.getHeaderField("Content-Range");
			Logger.logInfo(logTag, "download() -- rangelength is:"+rangelength);
			// "bytes 4096-10239/10240" yields "10240", the full file size, so progress is measured
			// against the whole file. A non-numeric total such as "*" keeps the Content-Length
			// value.
			if(rangelength != null && !"".equals(rangelength.trim()) && rangelength.contains("/")){
				String ss = rangelength.substring(rangelength.lastIndexOf("/")+1);
				try{
					fileLength = Integer.valueOf(ss);
				}catch(NumberFormatException nr){
					Logger.logException(nr);
				}
			}
			Logger.logInfo(logTag, "download() -- start@@@ write the data to local~ the fileLength is:"+fileLength);
			// A path under /data/data counts as internal storage (1) and any other path as
			// external (0); the free-space check uses this value.
			int storage = getStorageType();
			if(storage == -1){
				throw new RuntimeException("LMError:下载文件保存的路径为空!");
			}
			String contentType = connection.getContentType();
			Logger.logInfo(logTag, "download() -- contentType:" + contentType);
			// The body is streamed to the file when both content type and action exist and either
			// the action is not "requestFrameWork" or the type is exactly application/zip.
			// Otherwise the body is treated as a text error reply.
			if(contentType != null && requestAction != null && (!requestAction.equals("requestFrameWork") || contentType.equals("application/zip"))){
				updateProgress(0, fileLength);
				// Each chunk first checks aborted and then free space. On low space count is reset
				// to 0, so the temporary file is deleted below instead of renamed.
				while((n = in.read(buffer)) != -1){
					if(!aborted){
						count += n;
						//check free space every time
						if(AdFileUtil.hasEnoughSpace(storage, freeSpaceThreshold)){
							out.write(buffer, 0, n);
							updateProgress(1, count);
						}else{
							Logger.logWarning(logTag, "download() -- the free space is not enough");
							updateProgress(2, 0f);
							setError(100010,requestType == 1?"LMError:亲，下载失败！\r\n手机内存空间不足!":"LMError:亲，下载失败！\r\n内存卡空间不足!");
							count = 0;
							break;
						}
					}else{
						break;
					}
				}
				Logger.logInfo(logTag, "download() -- end@@@ write the data to local");
				in.close();
				out.flush();
				out.close();
				connection.disconnect();
				// Any existing final file is deleted before the rename, and errorCode 100008
				// reports success.
				if(count > 0){
					File parameterFile = new File(dir,fileName);
					Logger.logInfo(logTag, "download() -- f is:"+parameterFile.getAbsolutePath());
					if(parameterFile.exists()){
						parameterFile.delete();
					}
					f.renameTo(parameterFile);
					errorCode = 100008;
					//clear the notification
					updateProgress(2, 0f);
					Logger.logInfo(logTag, "download() -- the file name is:"+f.getAbsolutePath());
				}else{
					//delete the temp file
					f.delete();
				}
			}else{
				String str = readResponse();
				Logger.logInfo(logTag, "download() -- the str is:"+str);
				String errorMsg = null;
				try {
					// A result of 0 or 2 takes the message from the JSON; other results pass the
					// raw text on. A reply that is not JSON is replaced by a fixed message.
					int result = JsonParser.getResult(str);
					if(result == 0 || result == 2){
						errorMsg = JsonParser.getMsg(1, str);
					}else{
						errorMsg = str;
					}
				} catch (JSONException e) {
					Logger.logException(e);
					errorMsg = "LMError:暂时没有合适的广告内容!";
				}
				responseContent = errorMsg;
				// setError stores code 100015 and puts the same message back into responseContent.
				setError(100015,responseContent);
				out.flush();
				in.close();
				out.close();
			}
		}
	}

	/**
	 * Lines are joined without separators, so "a\nb" comes back as "ab". The connection is
	 * disconnected before returning.
	 */
	private String readResponse() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		if (reader != null) {
			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			connection.disconnect();
			line = null;
			return sb.toString();
		}
		connection.disconnect();
		return null;
	}
	/**
	 *
	 * @return: -1: failure 0: external storage 1: internal storage
	 */
	private int getStorageType(){
		int type = -1;
		if(savePath == null || "".equals(savePath.trim())){
			return type;
		}
		if(savePath.startsWith("/data/data")){
			type = 1;
		}else{
			type = 0;
		}
		return type;
	}

	/**
	 * Copies the request's parameters so the handler receives them along with the result code and
	 * message.
	 */
	private DownloadInfo createDownloadInfo(){
		DownloadInfo info = new DownloadInfo();
		info.setAppName(notificationTitle);
		info.setPostBody(postBody);
		info.setRequestMethod(requestMethod);
		info.setDownloadUrl(urlString);
		info.setRequestType(requestType);
		info.setSaveDir(savePath);
		info.setFileName(fileName);
		info.setPackageName(packageName);
		info.setRequestAction(requestAction);
		info.setRetries(retries);
		return info;
	}

	/**
	 * Logs each header with its name as the log tag and its values concatenated. The null key,
	 * which HttpURLConnection uses for the status line, is skipped.
	 */
	private void printHeaders(){
		if(connection != null){
			Map map = connection.getHeaderFields();
			if(map == null){
				Logger.logWarning(logTag, "printHeaders() -- the headers is null;");
			}else{
				StringBuffer sb = null;
				Iterator it = map.keySet().iterator();
				while(it.hasNext()){
					String key = (String) it.next();
					if(key == null){
						continue;
					}else{
						List values = (List) map.get(key);
						sb = new StringBuffer();
						if(values != null){
							for(int i = 0 ;i < values.size();i++){
								String v = (String) values.get(i);
								sb.append(v);
							}
						}
						Logger.logDebug(key, sb.toString());
					}
				}
			}
		}
	}

	/**
	 * A non-empty params array must hold at least four items, in the order notification, manager,
	 * pending intent, context. The context from params replaces the one given to the constructor.
	 */
	protected Void runInBackground(Object... params) {
		if(params != null && params.length > 0){
			notification = (Notification) params[0];
			notificationManager = (NotificationManager) params[1];
			contentIntent = (PendingIntent) params[2];
			context = (Context) params[3];
		}
		Logger.logInfo(logTag, "doInBackground -- context is:"+context);
		 performRequest();
		return null;
	}

	public void enableProgress(){
		progressEnabled = true;
	}

	public void setPostBody(String content){
		postBody = content;
	}

	/**
	 * Runs on the main thread after the background work. The notification is always cancelled;
	 * errorCode -1 means nothing was recorded, so only a log line is written and no message is
	 * sent.
	 */
	protected void finishTask(Void result) {
		super.onPostExecute(result);
		updateProgress(2,0f);
		if(errorCode == -1){
			Logger.logWarning(logTag, "onPostExecute() -- the what is:"+errorCode+";  the error is:"+responseContent);
		}else{
			Logger.logWarning(logTag, "onPostExecute() -- the what is:"+errorCode+";  the error is:"+responseContent);
			DownloadInfo info = createDownloadInfo();
			MessageHelper.sendMessage(errorCode, handler, responseContent, info);
		}
	}

	protected void publishProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * A 2xx status is handled by request type, and any other status becomes its own error code.
	 * Exceptions map to 504, 100002, 100003, 100005, 100006 or 100030, and every mapping except
	 * 100030 also sets aborted.
	 */
	public void performRequest(){
		Logger.logInfo(logTag, "run()");

			if(!aborted){
				try{
					writeContent();
					int responseCode = connection.getResponseCode();
					Logger.logInfo(logTag, "run() -- the responseCode is:"+responseCode);
					//check result
					if((responseCode >= 200) && (responseCode < 300)){

						//返回结果
						switch(requestType){
						// Types 0 and 2 share the file path; only requestType 1 selects the
						// internal-storage wording when space runs out.
						case 0:
						case 2:
							download();
							break;
						case 1:
							String result = readResponse();
							//success
							errorCode = 100008;
							responseContent = result;
							Logger.logInfo(logTag, "run() -- the responseContent is:"+responseContent);
							break;
						default:
							break;
						}
					}else{
						//error response code
						setError(responseCode,null);
					}

				}catch(SocketTimeoutException se){
					Logger.logWarning(logTag, "SocketTimeoutException");
					Logger.logException(se);
					setError(504, null);
					aborted = true;
				}catch(SocketException se){
					Logger.logWarning(logTag, "SocketException");
					setError(100002,null);
					Logger.logException(se);
					aborted = true;
				}catch(UnsupportedEncodingException ue){
					Logger.logWarning(logTag, "UnsupportedEncodingException");
					Logger.logException(ue);
					setError(100003, null);
					aborted = true;
				}catch(IOException ioe){
					Logger.logWarning(logTag, "IOException");
					setError(100005,null);
					Logger.logException(ioe);
					aborted = true;
				}catch(RuntimeException re){
					Logger.logWarning(logTag, "RuntimeException");
					setError(100006,re);
					Logger.logException(re);
					aborted = true;
				}
				catch (Exception e) {
					Logger.logException(e);
					setError(100030,e);
				}
			}
	}

	public void setSavePath(String savePath){
		this.savePath = savePath;
	}

	public void setFileName(String fileName){
		this.fileName = fileName;
	}

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}

	/**
	 * Accepts GET or POST in any case after trimming and stores the string as given. The value
	 * feeds createDownloadInfo; the connection's method was already set in the constructor.
	 */
	public void setRequestMethod(String requestMethod){
		Logger.logInfo(logTag, "setRequestMethodName() -- the requestMethodName is:"+requestMethod.toUpperCase());
		if(requestMethod == null || (!requestMethod.trim().toUpperCase().equals("GET") && !requestMethod.toUpperCase().trim().equals("POST"))){
			throw new RuntimeException("LMError:http请求服务器方式不合法!");
		}
		this.requestMethod = requestMethod;
	}

	/**
	 * The AsyncTask callbacks delegate to the methods above: doInBackground runs on the worker
	 * thread and onPostExecute on the main thread.
	 */
	@Override
	protected Void doInBackground(Object... params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishTask(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		publishProgressUpdate(values);
	}
}
