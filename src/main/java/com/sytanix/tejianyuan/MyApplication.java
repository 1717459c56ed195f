/*
 * Sets up process-wide services when the app starts and keeps static state that other screens read
 * and write. onCreate runs the setup in a fixed order: xUtils, crash reporting, the application
 * context, preferences, the night-mode default that reads those preferences, the utility library,
 * the push message handler, the HTTP client and the X5 web engine. Push events reach the app as
 * Messages posted through sendMessage to the static PushHandler, which either collects payload
 * text or stores the client id. Static maps and a list hold download records, cancelable download
 * tasks and open activities, while instance fields keep filter choices for exam and training
 * screens.
 */
package com.sytanix.tejianyuan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;

import book.utils.AppUtils;
import book.utils.SharedPreferencesUtil;

import com.jylib.OkHttpUtil;
import com.jylib.base.HttpInterceptor;
import com.jylib.cookie.PersistentCookieJar;
import com.jylib.cookie.cache.SetCookieCache;
import com.jylib.cookie.persistence.SharedPrefsCookiePersistor;
import com.sytanix.tejianyuan.bean.FilterEntity;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class MyApplication extends Application {
    /**
     * Plain HashMaps with no locking, so all access to both download maps should stay on one
     * thread.
     */
    public static HashMap<String, DownFileInfo> downMap = new HashMap<>();
    public static HashMap<String, Callback.Cancelable> downloadInfoMap = new HashMap<>();
    /**
     * removeAllActivity finishes the entries but never clears this list, so finished activities
     * stay referenced here.
     */
    public static List<Activity> activityList = new ArrayList<>();
    /**
     * PushHandler case 0 checks this field: while it is null, incoming payloads are dropped rather
     * than buffered.
     */
    public static MainActivity mainActivity;

    private static Context context;
    private static PushHandler handler;
    /**
     * Each payload is followed by a newline, so payloads "a" then "b" leave "a\nb\n" here.
     */
    public static StringBuilder payloadData = new StringBuilder();
    public static String ClientId;
    private static MyApplication myApplication;

    /**
     * Built with the no-argument Handler constructor inside onCreate, so it binds to the main
     * thread's looper and handleMessage runs on the main thread.
     */
    public static class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // what 0 carries a payload String and what 1 a client id String in obj; any other code
            // is ignored, and a non-String obj fails the cast.
            switch (msg.what) {
                case 0: {
                    if (mainActivity != null) {
                        payloadData.append((String)msg.obj);
                        payloadData.append("\n");
                    }
                }
                // This break sits outside the braces of case 0 but still ends it, so there is no
                // fall-through into case 1.
                break;

                case 1:
                    ClientId = (String)msg.obj;
                    LogUtils.e("MyApplication_ClientId",ClientId);
                    break;

                default:
                    break;
            }
        }
    }

    public Map<Integer,String> selectGroupMap=new HashMap<>();
    private FilterEntity examSelectFilterEntity;
    private FilterEntity pxSelectFilterEntity;
    private FilterEntity pxSelectFilterEntity2;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化xutils
        initXutils();
        // context is assigned only after xUtils and Bugly are set up, so getContext returns null
        // until this line has run.
        initBugly();
        context=getApplicationContext();

        //初始化Prefs
        initPrefs();

        //初始化夜间模式
        initNightMode();
        //init UtilCode
        AppUtils.init(this);

        // The guard keeps the first handler if onCreate ran again, so Messages already queued stay
        // on the same handler.
        if (handler == null) {
            handler = new MyApplication.PushHandler();
        }

        // Downloads always go under the external storage root, while the cache prefers the app's
        // external cache directory and falls back to the root when getExternalCacheDir returns
        // null.
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/okHttp_download/";

        String sdCacheDir = Environment.getExternalStorageDirectory().getPath();
        if (getExternalCacheDir() != null) {
            sdCacheDir = getExternalCacheDir().getPath();
        }
        // The cache limit works out to 10 * 1024 * 1024 = 10485760 bytes; cookies are stored
        // through SharedPreferences, so sessions outlive a process restart.
        OkHttpUtil
                .init(this, getApplicationContext())//初始化并设置application和context
                .setConnectTimeout(15)  //连接超时为15秒
                .setWriteTimeout(15)    //写入超时为15秒
                .setReadTimeout(15)     //读取超时为15秒
                .setMaxCacheSize(10 * 1024 * 1024) //设置缓存大小为10M
                .setCacheType(1)
                .setHttpLogTAG("HttpLog")//设置请求日志标识
                .setIsGzip(false)//设置请求是否使用Gzip压缩
                .setShowHttpLog(true)//显示请求日志
                .setShowLifecycleLog(false) //不显示Activity销毁日志
                .setRetryOnConnectionFailure(false) //失败后不自动重连
                .setCachedDir(new File(sdCacheDir, "okHttp_cache"))
                .setDownloadFileDir(downloadDir) //设置下载文件的存储文件夹
                .setResponseEncoding("UTF-8") //设置服务器响应编码
                .setRequestEncoding("UTF-8") //设置请求服务器编码编码
                .addResultInterceptor(HttpInterceptor.ResultInterceptor)//添加返回结果拦截器
                .addExceptionInterceptor(HttpInterceptor.ExceptionInterceptor)//添加请求异常拦截器
                .setCookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this)))
                .build();

        // X5 setup reports completion only through these callbacks; both are empty, so nothing in
        // this class waits for it to finish.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5内核初始化完成的回调
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
	}

	private void initBugly() {
        // Bugly监控初始化,参数2为APPID，参数三是否开启debug模式
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

	}

    /**
	 * 初始化xutils
	 */
	private void initXutils() {
		x.Ext.init(this);

	}
	/**
	 * 获得全局上下文对象
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * 初始化Preferences
	 */
	protected void initPrefs() {
		// For a package named p this gives the preferences file name "p_preference".
		String sharedPrefsName = getPackageName() + "_preference";
		SharedPreferencesUtil.init(getApplicationContext(), sharedPrefsName,
				Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 根据配置来设置日夜间模式
	 */
	protected void initNightMode() {
		// A missing "isNight" key falls back to false, so a fresh install starts in day mode.
		Boolean isNight = SharedPreferencesUtil.getInstance().getBoolean(
				"isNight", false);
		if (isNight) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}

	/**
	 * synchronized makes the null check and assignment atomic, so concurrent first calls get one
	 * object; myApplication is set only by this method.
	 */
	public static synchronized MyApplication getInstance() {
    	if (myApplication == null){
    		myApplication = new MyApplication();
    	}
		return myApplication;
	}

	/**移除所有页面 **/
    public void removeAllActivity(){
    	for(Activity a:activityList){
    		if(a != null){
    			a.finish();
    		}
    	}
    }

    public static void sendMessage(Message msg) {
    	// handler is created in onCreate, so this must not be called before that; delivery happens
    	// later on the handler's looper thread.
    	handler.sendMessage(msg);

    }

    /**
     * Each of the three filter getters returns null until its setter has been called.
     */
    public FilterEntity getExamSelectFilterEntity() {
        return examSelectFilterEntity;
    }

    public void setExamSelectFilterEntity(FilterEntity examSelectFilterEntity) {
        this.examSelectFilterEntity = examSelectFilterEntity;
    }

    public FilterEntity getPxSelectFilterEntity() {
        return pxSelectFilterEntity;
    }

    public void setPxSelectFilterEntity(FilterEntity pxSelectFilterEntity) {
        this.pxSelectFilterEntity = pxSelectFilterEntity;
    }

    public FilterEntity getPxSelectFilterEntity2() {
        return pxSelectFilterEntity2;
    }

    public void setPxSelectFilterEntity2(FilterEntity pxSelectFilterEntity2) {
        this.pxSelectFilterEntity2 = pxSelectFilterEntity2;
    }
}
