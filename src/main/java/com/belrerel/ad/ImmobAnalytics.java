/*
 * Tracks app sessions and reports launch data to an ad server, with all state held in static
 * fields shared by the lifecycle entry points. onStart stores the ad id and calls requestNewUrl,
 * which either requests server locations when the cached URLs are stale or applies the cached
 * hosts and runs handleStart. handleStart counts the launch once per process and calls
 * requestImmobConnection, which builds a query string and posts the stored PlayTime records when
 * the network type is 1, or else waits for networkChange. onPause and onDestroy store PlayTime
 * rows, and onResume after a long suspension counts a new launch and reports again. requestSuccess
 * resets the count, clears the rows and may clear the first-run flag.
 */
package com.belrerel.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import org.json.JSONException;

/**
 * 应用分析通知服务类
 */
public class ImmobAnalytics implements RequestCallback, NetworkChangeListener {
	
	static String logTag = ImmobAnalytics.class.getSimpleName();

    //应用上下文
    static Context appContext;

    //消息处理Handler
	private static Handler handler =  new MainMessageHandler();

	//本次启动是否是本应用首次启动
	private static boolean isFirstStart = true;
	//标记是否是第一次启动应用(不是指应用是否在后台没有休眠过)
    private static boolean isFirstLaunch = true;

    /**
     * This single instance is passed as the RequestCallback and NetworkChangeListener for report
     * requests. requestSuccess, requestFailed and networkChange therefore run on it, while all the
     * data they use lives in static fields.
     */
    static ImmobAnalytics instance = new ImmobAnalytics();

    //广告平台颁发的广告ID
    private static String adId = null;
    //请求URL
    private static String requestUrl = null;
    //application的 ID
    private static String appId = null;
    //应用启动到关闭所经历的时间，即本次使用时长（ms）
    private static long sessionDuration = 0;

    //记录应用本次启动的时间
	private static long sessionStartTime = 0;

    //记录上一次应用活跃的时刻，可能是暂停或恢复时刻
	private static long lastActiveTime = 0;

    //休眠时长的阈值（30分钟），应用休眠超过此时长后恢复时，重新上报数据
	private static long minSuspendTime = 1800000L;

    //标记是否已经上报成功，成功后将不允许重新上报
    private static boolean reportSucceeded = false;

    //标记是否开启了广告服务
    static boolean adsEnabled = false;

    /**
	 * 根据客户端ID、启动类型和启动次数组装请求参数
	 * @param cid 客户端唯一标识ID
	 * @param t 启动类型，0表示首次启动，1表示非首次启动
	 * @param count 点击或启动的次数
     * @return 返回组装后的URL串
     */
	private static String getUrlParams(String cid, int t, int count) {
		// Builds the query string without the leading question mark, which requestImmobConnection
		// adds. appContext must already be set. appid falls back to the package name when setAPPId
		// was never called, and ftr comes from the first-run flag keyed by package name, not by
		// cid. Example: cid com.x, t 1, count 2 and no appId give
		// uid=U&appid=com.x&cid=com.x&st=1&tm=2&ftr=false&pv=1.1 for an app that has already
		// reported its first run.
		Logger.logInfo(logTag,"getUrlParams() -- the cid is:"+cid + "; st is:"+t + "; count is:"+count);
        //初始化URL地址
        StringBuilder buff = new StringBuilder();

        //获取唯一标识此设备的字符串
		String uid = DeviceInfo.getUid(DeviceInfo.uidSource);

        Logger.logInfo(logTag,"getUrlParams() -- the uid is:" + uid);

        //组装请求参数
		buff.append("uid=").append(uid).append("&appid=").append((appId==null? appContext.getApplicationInfo().packageName : appId))
			.append("&cid=").append(cid).append("&st=").append(t)
			.append("&tm=").append(count).append("&ftr=")
			.append(isFirstRun(appContext.getApplicationInfo().packageName)).append("&pv=1.1");
		
		Logger.logDebug(logTag,"getUrlParams() -- the urlParams is:" + buff.toString());
		return buff.toString();
	}

	/**
	 * 序列化PlayTime对象，用以发送到广告服务器端
	 * @param root 需要序列化的PlayTime记录列表
	 * @return 返回序列化后的字符串
	 */
	private static String serializeRecords(List root) {
		// Writes one data= prefix, then startTime,elapseTime,startCount; for each record,
		// including a trailing semicolon. Two records give data=1000,6000,1;2000,7000,1; and a
		// null or empty list gives an empty string. Each element must be a PlayTime, or the cast
		// throws ClassCastException.
		StringBuffer sb = new StringBuffer();
		if(root != null && root.size() > 0) {
			sb.append("data=");
			for (int i = 0; i < root.size(); i++) {
                PlayTime t = (PlayTime) root.get(i);
                sb.append(String.valueOf(t.getStartTime())).append(",").append(String.valueOf(t.getElapseTime()))
                        .append(",").append(String.valueOf(t.getStartCount())).append(";");							
			}
		}
		return sb.toString();
	}

    /**
     * 根据点击或展示的次数，调整本地保存的次数
     * @param cnt 点击或展示的次数
     */
	private static void addCount(int cnt, String adid) {
		//每次触发增加指定的次数
		SharedPreferences pref = appContext.getSharedPreferences("ImmobAdvertiserSDK.Count",0);
		// Reads the stored value under Count_ plus the id, with 0 as the default, and adds cnt.
		// The sum is clamped at zero before it is saved: a stored 1 plus -3 gives -2, which is
		// saved as 0.
		int local = pref.getInt("Count_"+adid, 0);
        local += cnt;

        Logger.logInfo(logTag,"setCount() -- the adid is:"+adid
		+"; the local count is:"+local);

        //如果设置的次数小于零，则设为零
        local = local>= 0 ? local:0;

        //保存修改过的次数
        pref.edit().putInt("Count_"+adid, local).commit();		
	}

	/**
	 * 向广告服务器上报应用启动数据
     * @param ctx 应用上下文环境
     * @param adid 应用的唯一标识
     */
	private static synchronized void requestImmobConnection(Context ctx,String adid) {
        // Works under the class lock. The context is stored first because getUrlParams, isFirstRun
        // and requestServer all read appContext. When any of the four permissions is missing, the
        // method only logs inside checkPermissions and sends nothing.
        appContext = ctx;

        //如果还没有上报成功，并且上下文不为空
        if(!reportSucceeded && ctx != null) {

            //如果应用有所需的访问权限
            if(checkPermissions(ctx)) {
                // Device info is initialised only when no device id is set yet, so the uid is
                // available to getUrlParams.
                if (DeviceInfo.deviceId == null || "".equals(DeviceInfo.deviceId)) {
                    DeviceInfo.init(ctx);
                }
                //从本地缓存中获取是否是应用首次启动的标记
                isFirstStart = isFirstRun(ctx.getApplicationInfo().packageName);

                //从本地缓存中获取启动次数
                int tm = getCount(ctx.getApplicationInfo().packageName);
                	// Shows the stored launch count through the handler before the request URL is
                	// built.
                	sendMessageToHandler("请求次数是：:"+tm);
                Logger.logInfo(logTag,"requestImmobConnection()");
                int st = 0;
                //如果是第一次运行，则将查询参数st设为0，否则设为1
                if(isFirstStart) {
                    st = 0;
                    requestUrl = UrlConfig.callbackAdScoreUrl();
                } else {
                    st = 1;
                    requestUrl = UrlConfig.callbackAdScoreUrl();
                }

                //获取组装后的请求参数
                String params = getUrlParams(adid,st,tm);

                //组装请求URL
                requestUrl += "?"+params;

                // The monitor is created once and kept in the static field, which
                // sendServiceLocationRequest and networkChange share.
                if(networkMonitor == null) {
                    networkMonitor = new NetworkMonitor(appContext);
                }

                //注册到网络变化监听器
                networkMonitor.addListener(instance,ctx.getApplicationInfo().packageName);
                // Only type 1 sends at once. Any other value unregisters and re-registers the
                // monitor, so networkChange can resend the stored requestUrl when it reports state
                // 1.
                int netWorkType = networkMonitor.checkNetworkType();

                Logger.logInfo(logTag,"requestImmobConnection() -- the netType is:"
                +netWorkType + ";  the url is:"+requestUrl);
                //网络类型为1时请求服务器；其它情况下，重新注册网络变化的监听器
                if(netWorkType == 1) {
                    // Request number 0 marks the first attempt, and isImmob true attaches the
                    // serialized PlayTime records as the POST body.
                    requestServer(appContext, instance, requestUrl,
                            ctx.getApplicationInfo().packageName, 0, true);
                } else {
                    sendMessageToHandler("请求失败，没有网络，当恢复网络之后重新发起请求。");
                    //注销并重新注册网络监听器
                    networkMonitor.unregister();
                    networkMonitor.register();
                }
            }
        } else {
            // Reached both when a report has already succeeded and when ctx is null. Only
            // onResume, after a long suspension, resets reportSucceeded.
            sendMessageToHandler("上报失败：你已经上报过不能重复上报!");
        }
	}

    /**
     * 设置是否为第一次启动的标记
     * @param b 本应用是否为第一次运行
     * @param adid 客户端唯一标识符
     */
	private void setFirstFlag(boolean b,String adid) {
		// Writes the same preferences file and isFirst_ key that isFirstRun reads. Storing false
		// makes later reports send st=1 and ftr=false.
		SharedPreferences pref = appContext.getSharedPreferences("ImmobAdvertiserSDK.First",0);
		pref.edit().putBoolean("isFirst_" + adid, b).commit();
	}


    /**
     * 将点击或展示的次数保存到本地文件
     * @param i 保存到本地的次数
     * @param adid 客户端唯一标识符
     */
	private void setCount(int i,String adid) {
		// Overwrites the value that addCount increments and getCount reads. requestSuccess stores
		// 0 here after a report.
		SharedPreferences pref = appContext.getSharedPreferences("ImmobAdvertiserSDK.Count",0);
		pref.edit().putInt("Count_"+adid, i).commit();
	}

    /**
     * 将服务器地址和过期时间保存到本地缓存
     * @param urls 服务器地址数据，为空时清除本地地址
     */
	static void saveLocalUrlData(Context context, ServerUrls urls) {
		// A null context writes nothing. A null urls is replaced by a default-constructed
		// ServerUrls, whose values then overwrite the four cached URLs and the ttl.
		// getLocalUrlData reads these same keys back.
		if(context != null) {
			if(urls == null) {
				urls = new ServerUrls();
				Logger.logWarning(logTag, "saveLocalLmmobUrlData() -- the data is null,so local url will be clear~~~");
			}

			SharedPreferences pref = context.getSharedPreferences("ImmobAdvertiserSDK",0);
            SharedPreferences.Editor editor = pref.edit();

			String advaturl = urls.getAdvtUrl();
			String apiurl = urls.getApiUrl();
			String fwUrl = urls.getFwUrl();
			String statUrl = urls.getStatUrl();
			long ttl = urls.getTtlTime();

			Logger.logInfo(logTag, "saveLocalLmmobUrlData() -- advtUrl is:" + advaturl);
			Logger.logInfo(logTag, "saveLocalLmmobUrlData() -- apiUrl is:" + apiurl);
			Logger.logInfo(logTag, "saveLocalLmmobUrlData() -- fwUrl is:" + fwUrl);
			Logger.logInfo(logTag, "saveLocalLmmobUrlData() -- statUrl is:" + statUrl);
			Logger.logInfo(logTag, "saveLocalLmmobUrlData() -- ttlTime is:" + ttl);

			editor.putString("advtUrl", advaturl);
			editor.putString("apiUrl", apiurl);
			editor.putString("fwUrl", fwUrl);
			editor.putString("statUrl", statUrl);
			editor.putLong("ttlTime", ttl);

			editor.commit();
		}
	}

	/**
	 * 根据所给的地址和请求的类型，向服务器发送请求
     * @param ctx 应用的上下文环境
     * @param sender 对网络请求返回结果进行处理的服务
     * @param url 请求地址
     * @param adid 客户端唯一标识符
	 */
	static void requestServer(Context ctx,RequestCallback sender,String url,String adid,
                               int requestNum,boolean isImmob) {
		// Every request goes out as a POST through HttpRequestTask. adid is attached as extra data
		// and requestNum as the request id.
		Logger.logInfo(logTag,"requestServer()");
        //生成网络请求对象
		HttpRequestTask task = new HttpRequestTask(ctx,url,"POST",sender);

        //如果是上报请求，则设置上报内容
        if(isImmob) {
            // The record list is read with appContext, not ctx, so appContext must already be set
            // when isImmob is true.
            task.setContent(serializeRecords(new PlayTimeDao(appContext).getAll()));
        }

        task.setExtraData(adid);

        task.setRequestId(requestNum);

        //开始发送请求
		task.start();
	}

    /**
     * 请求服务器地址配置，没有网络时等待网络恢复后再请求
     */
    static void sendServiceLocationRequest(Context ctx ,String adid,int requestId) {
        // Each call registers a new ServiceLocationCallback for adid. The location request is sent
        // only when the network type is 1; otherwise the monitor is re-registered to wait.
        Logger.logInfo(logTag,"sendRequestGetSL()");
        if(networkMonitor == null) {
            networkMonitor = new NetworkMonitor(ctx);
        }

        networkMonitor.addListener(new ServiceLocationCallback(ctx,adid,requestId), adid);
        int nType = networkMonitor.checkNetworkType();
        Logger.logInfo(logTag,"sendRequestGetSL() -- the netType is:"+nType);
        if(nType == 1) {
            String url = UrlConfig.getSlUrl();

            ServiceLocationRequest request = new ServiceLocationRequest();

            request.setContext(ctx);

            request.setRequestId(requestId);

            // Uses the ServiceLocationRequest, which holds the context and requestId, as the
            // response callback. isImmob is false, so no PlayTime records are attached.
            requestServer(ctx, request, url, adid, 0, false);
        } else {
            sendMessageToHandler("请求失败，没有网络，当恢复网络之后重新发起请求。");
            //注销并重新注册网络监听器
            networkMonitor.unregister();
            networkMonitor.register();
        }

    }

    /**
     * 应用发送Message到主线程的Looper，并显示Toast
     * @param msg 消息内容
     */
	private static void sendMessageToHandler(String msg) {
		// Puts the text in the message data under the key msg, with what set to 100035, and sends
		// it to the static MainMessageHandler. obtainMessage takes the Message from the shared
		// pool.
		Message _msg = handler.obtainMessage();
		_msg.getData().putString("msg", msg);
		_msg.what = 100035;
		handler.sendMessage(_msg);
	}

    /**
     * 检查应用是否进行了广告需要的系统权限声明
     * @param ctx 应用上下文环境
     * @return 返回检查结果
     */
    private static boolean checkPermissions(Context ctx) {
        // Checks INTERNET, READ_PHONE_STATE, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE in that
        // order and logs only the first one missing. The result is true only when all four are
        // granted.
        boolean result = false;

        if(ctx.checkCallingOrSelfPermission("android.permission.INTERNET")
                == PackageManager.PERMISSION_GRANTED) {
            if(ctx.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                    == PackageManager.PERMISSION_GRANTED) {
                if(ctx.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE")
                        == PackageManager.PERMISSION_GRANTED) {
                    if(ctx.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")
                            == PackageManager.PERMISSION_GRANTED) {
                        result = true;
                    }else {
                        Log.e(logTag, "don't have the android.Manifest.permission.ACCESS_WIFI_STATE permission,so can't excute sendRequest method");
                    }
                }else {
                    Log.e(logTag, "don't have the android.Manifest.permission.ACCESS_NETWORK_STATE permission,so can't excute sendRequest method");
                }
            }else {
                Log.e(logTag, "don't have the android.Manifest.permission.READ_PHONE_STATE permission,so can't excute sendRequest method");
            }
        }else {
            Log.e(logTag, "don't have the android.Manifest.permission.INTERNET permission,so can't excute sendRequest method");
        }

        return result;
    }

	/**
	 * 记录启动时间，首次启动本应用时调整启动次数并上报数据
	 */
	private static void handleStart(Context ctx) {
		//总是把当前过程的Context保存到全局变量
		appContext = ctx;
		//记录每次启动开始的时间
		sessionStartTime = System.currentTimeMillis();
		//记录每次活跃的时间
		lastActiveTime = System.currentTimeMillis();
		// isFirstLaunch is static, so the count increment and report below run once per process,
		// however often this method is reached. Later reports come from onResume.
		Logger.logInfo(logTag,"onStart() -- isFirstStart is:" + isFirstStart);
		Logger.logInfo(logTag,"onStart() -- the leastSuspendTime is:" + minSuspendTime);

		//第一次启动本应用时，调整点击次数，并进行数据上传
        if(isFirstLaunch) {
            // The count is keyed by package name, while the report uses the stored adId as cid.
            addCount(1, appContext.getApplicationInfo().packageName);
            //清除首次启动标记
            isFirstLaunch = false;

            requestImmobConnection(ctx,adId);
        }
	}

    /**
     * 判断应用是否是第一次运行
     * @param adid 客户端唯一标识符
     * @return 返回判断结果
     */
	private static boolean isFirstRun(String adid) {
		// Defaults to true when the key was never written, so an app reports as a first run until
		// setFirstFlag stores false.
		SharedPreferences pref = appContext.getSharedPreferences("ImmobAdvertiserSDK.First",0);
		return pref.getBoolean("isFirst_" + adid, true);
	}

    /**
     * 获取点击或启动总次数
     * @param adid 客户端唯一标识符
     * @return 返回获取到的次数
     */
	private static int getCount(String adid) {
		// Returns 0 when nothing has been stored for this id.
		Logger.logInfo(logTag,"getCount() -- the adid is:"+adid);
		SharedPreferences pref = appContext.getSharedPreferences("ImmobAdvertiserSDK.Count",0);
		return pref.getInt("Count_"+adid, 0);
	}


	/**
	 * 从本地缓存中检索Url的信息
	 * @return 返回用于广告请求的本地Url指定的数据
	 */
	private static ServerUrls getLocalUrlData(Context ctx) {
        // For a non-null context this always returns a ServerUrls, even when nothing is cached.
        // Missing strings become null and a missing ttl becomes 0, which getUrlOutOfDateFromFile
        // treats as expired. A null context gives null.
        ServerUrls result = null;
		if(ctx != null) {
			SharedPreferences pref = ctx.getSharedPreferences("ImmobAdvertiserSDK",0);
			long ttlTimeStr = pref.getLong("ttlTime", 0);
			Logger.logDebug(logTag, "LmmobUrlData() -- the ttlTimeStr is:" + ttlTimeStr);		
			String advtUrlStr = pref.getString("advtUrl", null);
			String apiUrlStr = pref.getString("apiUrl", null);
			String fwUrlStr = pref.getString("fwUrl", null);
			String statuUrlStr = pref.getString("statUrl", null);	
			
			Logger.logInfo(logTag, "LmmobUrlData() -- the advtUrlStr is:" + advtUrlStr);
			Logger.logInfo(logTag, "LmmobUrlData() -- the apiUrlStr is:" + apiUrlStr);
			Logger.logInfo(logTag, "LmmobUrlData() -- the fwUrlStr is:" + fwUrlStr);
			Logger.logInfo(logTag, "LmmobUrlData() -- the statuUrlStr is:" + statuUrlStr);	
			
			result = new ServerUrls(fwUrlStr, apiUrlStr, statuUrlStr, advtUrlStr, ttlTimeStr);	
		}
		return result;
	}

    /**
     * 获取广告服务器的URL地址
     * @return 返回包含四个地址的字符串
     */
    public static String getUrl() {
        // Reports the hosts currently in UrlConfig, which setUrl may have replaced with cached
        // values, as one name:value pair per CRLF-terminated line.
        String result = "";
        result += "advtUrl:"+ UrlConfig.callbackHost+"\r\n";
        result += "apiUrl:"+ UrlConfig.apiHost+"\r\n";
        result += "fwUrl:"+ UrlConfig.fwHost+"\r\n";
        result += "statUrl:"+ UrlConfig.adServingHost+"\r\n";
        return result;
    }
	
	/*
	 * 判断本地缓存的URL是否过期，缓存不可用时读取配置文件并保存到本地缓存
	 */
    public static boolean getUrlOutOfDateFromFile(Context ctx, String adid) {
        // Returns false only when the cache or the config file holds a ttl in the future. The
        // cached preferences are tried first: if all four URLs are non-blank, their ttl decides at
        // once. Otherwise conf.data is parsed and saved to the cache even when it has already
        // expired. A null context, a null parse result or a JSONException all yield true.
        boolean result = true;

        Logger.logInfo(logTag,"getUrlOutOfDateFromFile() -- context is:"+ctx);
        if(ctx != null) {
            ServerUrls localData = getLocalUrlData(ctx);
            if(localData != null) {
                Logger.logDebug(logTag, "getUrlOutOfDateFromFile() -- the local data is not null~~~");
                if(localData.getFwUrl() != null && !"".equals(localData.getFwUrl().trim())
                        && localData.getAdvtUrl() != null && !"".equals(localData.getAdvtUrl().trim())
                        && localData.getApiUrl() != null && !"".equals(localData.getApiUrl().trim())
                        && localData.getStatUrl() != null && !"".equals(localData.getStatUrl().trim())
                        ) {
                    Logger.logDebug(logTag, "getUrlOutOfDateFromFile() -- the local url is not null~~~");
                    // A ttl of 0 or less, or at or before now, counts as expired. For example, the
                    // ttl of 0 from an empty cache returns true.
                    if(localData.getTtlTime() <= 0 || localData.getTtlTime() <= System.currentTimeMillis()) {
                        Logger.logDebug(logTag, "getUrlOutOfDateFromFile() -- the local url is time out~~~");
                        return true;
                    } else {
                        Logger.logDebug(logTag, "getUrlOutOfDateFromFile() -- the local url is useable~~~");
                        //return false这样就直接返回不用去读取本地的配置文件了
                        return false;
                    }
                }
            }

            Logger.logInfo(logTag, "getUrlOutOfDateFromFile() -- start read config content .....");
            String filePath = AdFileUtil.getImmobPath(ctx, adid);
            // The config is read from conf.data inside the directory that AdFileUtil gives for
            // this adid.
            String content	= AdFileUtil.readFileText(filePath + "/conf.data");
            Logger.logInfo(logTag, "getUrlOutOfDateFromFile() -- read config end ....  and the content is:"+content);

            try {
                ServerUrls urls = JsonParser.parseUrlData(content);
                if(urls != null) {
                    Logger.logInfo(logTag,"getUrlOutOfDateFromFile() -- the fw is:"+urls.getFwUrl());
                    Long nowTime = System.currentTimeMillis();
                    if(urls.getTtlTime() <= nowTime) {
                        //now this config is timeout,need request server to update
                        result = true;
                    } else {
                        result = false;
                    }
                    //本地保存一份
                    saveLocalUrlData(ctx, urls);
                } else {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = true;
            }
        }

        return result;
    }

    /**
     * 应用被终止时执行操作，可能需要上报数据
     */
	public static void onDestroy() {
		// Does nothing until onStart has set appContext. Example: started at 1000 ms and destroyed
		// at 7000 ms with no pause gives a duration of 6000 ms, which is over 5000, and
		// lastActiveTime 1000 is not after the start, so a d record is stored. After a pause,
		// lastActiveTime is later than the start and nothing is stored here.
		if(appContext != null) {
            //记录每次使用的时长
            sessionDuration = System.currentTimeMillis() - sessionStartTime;

            //本次启动或恢复之后没有暂停过时才保存记录
            if (sessionDuration > 5000 && lastActiveTime <= sessionStartTime) {
                //保存每次使用的时间到数据库
                PlayTimeDao dao = new PlayTimeDao(appContext);

                PlayTime pt = new PlayTime();
                pt.setStartTime(sessionStartTime);
                pt.setElapseTime(sessionDuration);

                //保存点击或展示的次数
                pt.setStartCount(getCount(appContext.getApplicationInfo().packageName));
                //标记为正常退出方式
                pt.setState("d");

                //保存本次使用记录到数据库
                dao.insert(pt);
            }
        }
	}

    /**
     * 在activity的onPause方法中调用，记录应用停止活动的时间
     */
	public static void onPause() {
		Logger.logInfo(logTag,"onPause()");
        if(appContext != null) {
            // Elapsed time is measured from the last start or resume, and spans of 5000 ms or less
            // store nothing. Example: resumed at 10000 and paused at 16000 stores a p record of
            // 6000 ms with suspend time 16000.
            sessionDuration = System.currentTimeMillis() - sessionStartTime;
            lastActiveTime = System.currentTimeMillis();

            //为了避免一些误报，没有停留5秒钟的，则不用上报
            if (sessionDuration > 5000) {
                //保存每次使用的时间到数据库
                PlayTimeDao dao = new PlayTimeDao(appContext);

                PlayTime pt = new PlayTime();
                pt.setStartTime(sessionStartTime);
                pt.setElapseTime(sessionDuration);
                pt.setSuspendTime(lastActiveTime);
                pt.setState("p");
                pt.setStartCount(getCount(appContext .getApplicationContext().getPackageName()));

                dao.insert(pt);
            }

            //活动停止后，清零所用时间计数器
            sessionDuration = 0;
        }
	}
	
	/**
	 * 当应用暂停恢复后的处理
	 */
	public static void onResume() {
        // A resume at least minSuspendTime after the last active moment counts as a new launch.
        // The count grows, reportSucceeded is cleared so requestImmobConnection sends again, and
        // lastActiveTime moves to now. Paused at 0, a resume at 1800000 qualifies, while a resume
        // at 1799999 only resets sessionStartTime.
        if(appContext != null) {
            if((System.currentTimeMillis() - lastActiveTime) >= minSuspendTime) {
                addCount(1,appContext.getApplicationInfo().packageName);
                //设置为未上报状态
                reportSucceeded = false;
                //重新上报数据
                requestImmobConnection(appContext,adId);

                // Set just before sessionStartTime, so lastActiveTime stays at or before the
                // start; onDestroy reads that as no pause since the resume.
                lastActiveTime = System.currentTimeMillis();
            }
            //重新更新活跃时间
            sessionStartTime = System.currentTimeMillis();
        }
	}

    /**
     * 应用启动时执行操作
     * @param context 应用上下文对象
     * @param adid 广告平台中注册的Application ID
     */
    public static void onStart(Context context, String adid) {
        Logger.logInfo(logTag,"onStart()");
        // A null context or a blank adid makes the call do nothing, so neither handleStart nor any
        // report runs.
        if(context != null && adid != null && !"".equals(adid.trim())) {
            appContext = context;
            //记录广告ID，在应用暂停等恢复的时候使用
            ImmobAnalytics.adId = adid;
            // Event 10009 makes requestNewUrl run handleStart when the cached URLs are still
            // valid. On stale URLs it is passed on as the request id.
            requestNewUrl(context,adid, 10009);
        }
    }

    //URL过期时重新请求服务器地址，否则使用本地缓存的地址
    public static void requestNewUrl(Context context,String adid,int event) {
        Logger.logInfo(logTag,"requestNewUrl() -- the aid is:"+adid);
        // On the valid-URL path only event 10009 runs handleStart; other events just apply the
        // cached hosts.
        if(getUrlOutOfDateFromFile(context, adid)) {
            sendServiceLocationRequest(context,adid,event);
        } else {
            sendMessageToHandler("URL链接没有过期");
            setUrl(context);
            switch(event) {
                case 10009:
                    handleStart(context);
                    break;
            }
        }
    }

    public static void setAPPId(String appid) {
        // Replaces the package name that getUrlParams otherwise sends as appid. It must be set
        // before the report URL is built.
        appId = appid;
    }

    public static void setUrl(Context ctx) {
        // Copies the cached hosts into UrlConfig only when all four are non-null and the ttl is
        // later than now. Otherwise UrlConfig keeps its current hosts.
        ServerUrls data = getLocalUrlData(ctx);
        if(data != null && data.getFwUrl() != null &&
                data.getAdvtUrl() != null && data.getApiUrl() != null && data.getStatUrl() != null
                && data.getTtlTime() > System.currentTimeMillis()) {
            UrlConfig.fwHost = data.getFwUrl();
            UrlConfig.apiHost = data.getApiUrl();
            UrlConfig.adServingHost = data.getStatUrl();
            UrlConfig.callbackHost = data.getAdvtUrl();
        }
    }

    /**
     * Created by requestImmobConnection or sendServiceLocationRequest, whichever runs first, and
     * then shared by both and by networkChange.
     */
    private static NetworkMonitor networkMonitor;

    /** 网络状态变化时会回调这个方法
     * @param state 网络变化的状态
     * @param adid 在启动应用时传入的应用ID
     */
    @Override
    public void networkChange(int state, String adid) {
        //网络恢复后重新发送上报请求
        if(state == 1) {
            // The monitor is unregistered first. The resend uses the requestUrl last built by
            // requestImmobConnection, with request number 0.
            Logger.logInfo(logTag,"networkChange() -- this is ImmobAnalytics request~~~");
            sendMessageToHandler("恢复网络，重新请求服务器");
            networkMonitor.unregister();
            requestServer(appContext,instance,requestUrl,adid,0,true);
        }
    }

    /**
     * 网络请求失败时回调此方法
     * @param errorCode 错误码
     * @param reqNum 已请求的次数
     * @param postData 请求地址
     * @param previousData 请求相关的数据
     * @param adid 客户端ID
     */
    @Override
    public void requestFailed(int errorCode, int reqNum, String postData, Object previousData, String adid) {
        // Counts attempts. The next number is reqNum + 1, and while it is at most 3 a message with
        // what 100034, carrying url, adid and that number, is posted to the handler after 30000
        // ms. Example: reqNum 0 posts 1; a failure with reqNum 3 gives 4, so only the failure text
        // is shown.
        Logger.logWarning(logTag,"requestFailed() errorcode is:"+errorCode + "; requestNum is:"+reqNum
                +";  url is:"+postData);
        int nextTime = reqNum + 1;
        if(nextTime <= 3) {
            //错误信息
            String errorMsg = HttpRequestTask.getErrorMessage(errorCode);
            //下一次请求说明
            String nextReqTip = "下次请求将在"+ 30000L /1000L +"秒之后";
            //错误原因 + 下次请求提示
            sendMessageToHandler(errorMsg + "," + nextReqTip);

            //每次请求失败后，30秒之后重试请求服务器
            Message msg = handler.obtainMessage();

            msg.what = 100034;
            msg.getData().putString("url", postData);
            msg.getData().putString("adid",adid);
            msg.getData().putInt("reqNum",nextTime);

            handler.sendMessageDelayed(msg,30000L);

        } else {
            sendMessageToHandler("上报失败");
        }
    }

    /**
     * 处理请求之后的响应操作
     * @param obj 请求返回的对象
     * @param extraData 额外数据
     * @param postSuccess 请求相关的对象
     */
    @Override
    public void requestSuccess(Object obj, String extraData, Object postSuccess) {
        // Every success stores a count of 0 for extraData, marks the report as done and deletes
        // all stored PlayTime rows, which had been serialized into this report's body.
        Logger.logInfo(logTag,"requestSuccess() -- the obj is:"+obj +"; isFirstStart is:"+isFirstStart
                + "; the adid is:"+extraData);

        //发送成功后，重置次数
        setCount(0,extraData);

        sendMessageToHandler("上报成功");
        reportSucceeded = true;
        //清除已上报的本地记录
        PlayTimeDao dao = new PlayTimeDao(appContext);
        dao.clear();

        // The reply is parsed only on a first-run report. A positive result clears the first-run
        // flag, so later launches send st=1.
        if(isFirstStart && obj!=null) {
            String s = String.valueOf(obj);
            if(s == null || "".equals(s.trim())){
                Logger.logWarning(logTag,"requestSuccess() -- the json message is null...");
                return;
            }
            try {
                int result =  JsonParser.getResult(s);

                Logger.logInfo(logTag,"requestSuccess() -- the result is:"+result);

                if(result > 0 && isFirstStart){
                    setFirstFlag(false,extraData);
                }

                String firstMsg = JsonParser.getMsg(1, s);

                Logger.logInfo(logTag,"requestSuccess() -- the msg is:"+firstMsg);

                // Shows the message from the reply, or a fixed success text when it is null or
                // blank.
                sendMessageToHandler(firstMsg == null || "".equals(firstMsg.trim())? "请求成功:服务器没有返回任何内容" : firstMsg);

            } catch (JSONException e) {
                // A JSON error leaves the first-run flag set, although the count and the records
                // were already cleared above.
                e.printStackTrace();
            }
        }
    }
}
