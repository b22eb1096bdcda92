/*
 * Application that sets things up only in the app's main process: the LitePal database, a Volley
 * request queue, the shared message context, the push version type, crash reporting, OkGo HTTP
 * defaults and the token refresh task. In any other process all of this is skipped, so current and
 * mQueue stay null there and getContext returns null.
 */
package com.altemex.athena.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.tencent.bugly.crashreport.CrashReport;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.passport.TokenManger;
import com.altemex.athena.phone.util.SharedPerferenceUtil;
import com.altemex.lib.push.mqtt.ParamConfig;
import com.altemex.vui.util.LogMgr;

import java.util.Map;
import java.util.logging.Level;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication{
    public static Map<String, Long> map;

    public static MyApplication current;
    private static final String PROCESS_NAME = "com.altemex.athena.phone";

    public RequestQueue mQueue;

    /**
     * Matches this process's pid against the running app processes and returns that entry's name.
     * If no entry matches, it returns an empty string, which onCreate treats as not the main
     * process.
     */
    private String getMyProcessName(Context context) {
        int pID = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pID) {
                return process.processName;
            }
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getMyProcessName(this);
        LogMgr.e("MyApplication", "processName:" + processName);
        // Android creates the Application once per process, so this name check keeps the database,
        // queues and token task in the main process only.
        if (processName.equals(PROCESS_NAME)) {
            current = this;
            LitePal.initialize(this);
            LitePal.getDatabase();
            mQueue = Volley.newRequestQueue(getApplicationContext());
            AppGlobalConstant.setContext(this);
            boolean isOutNet = SharedPerferenceUtil.isOutNet();
            boolean isDebug = SharedPerferenceUtil.getUserDebugMode();
            // Out-net takes priority over debug mode. Both true gives "outer", only debug gives
            // "preRelease", and neither gives "inner".
            if (isOutNet) {
                ParamConfig.setVersionType("outer");
            } else if (isDebug) {
                ParamConfig.setVersionType("preRelease");
            } else {
                ParamConfig.setVersionType("inner");
            }
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
            initOkgoHttp(this);
            // Started last, after the database and both HTTP clients have been set up.
            TokenManger.getInstance().startUpdateTokenTask();
        }
    }

    public static Context getContext() {
        return current;
    }

    private void initOkgoHttp(Context context) {
        // init must come before getInstance is configured. The timeouts are in milliseconds: 30 s
        // to connect, 20 s to read and 20 s to write. A thrown exception is only printed, so
        // onCreate goes on with whatever settings were already applied.
        OkGo.init(this);
        try {
            //以下设置的所有参数是全局参数,同样的参数可以在请求的时候再设置一遍,那么对于该请求来讲,请求中的参数会覆盖全局参数
            //好处是全局参数统一,特定请求可以特别定制参数
            //最好在application 的onCreate 执行初始化操作
            OkGo.getInstance().debug("OkGo", Level.INFO, true)
                    .setConnectTimeout(30000L) //全局的连接超时时间
                    .setReadTimeOut(20000L)   //全局的读取超时时间
                    .setWriteTimeOut(20000L)  //全局的写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1L)//可以全局统一设置缓存时间,默认不过期
                    .setRetryCount(2)
                    .setCookieStore(new PersistentCookieStore());//自定义持久化的CookieStore
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes held in secondary dex files can be
        // loaded by the time setup begins.
        MultiDex.install(this);   // This method is mandatory
    }
}
