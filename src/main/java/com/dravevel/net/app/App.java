/*
 * Keeps the vibrator service fetched at startup and a static, name-keyed map of activities so
 * several screens can be closed in one call. Screens register through addDestoryActivity;
 * destoryActivity gives each registered one result code 1 with an empty Intent, finishes it, then
 * empties the map.
 */
package com.dravevel.net.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class App extends Application {

    static final String TAG = App.class.getSimpleName();
    public SimpleDateFormat dateFormatyMd,dateFormatyMdhm;
    public Vibrator mVibrator;
    /**
     * 手机屏幕
     */
    public int mode_w = 480;
    public int mode_h = 800;


    private static App instance;
    private Handler handler;
    private static Map<String, Activity> destoryMap = new HashMap<>();


    @Override
    public void onCreate() {
        // 获取系统震动服务
        mVibrator =(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        super.onCreate();
    }

    /**
     * 添加到销毁队列
     *
     * @param activity
     *            要销毁的activity
     */
    public static void addDestoryActivity(Activity activity, String activityName) {
        // Registering a second activity under the same name replaces the first, which is then
        // never finished here.
        destoryMap.put(activityName, activity);
    }
    /**
     * 销毁队列中的所有Activity
     */
    public static void destoryActivity(String activityName) {
        Set<String> keySet = destoryMap.keySet();
        for (String key : keySet) {
            Intent intent=new Intent();
            destoryMap.get(key).setResult(1, intent);
            destoryMap.get(key).finish();
        }
        // Clearing after the loop, not inside it, avoids changing the key set while iterating over
        // it.
        destoryMap.clear();
    }
}
