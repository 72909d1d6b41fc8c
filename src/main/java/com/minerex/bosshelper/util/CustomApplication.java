/*
 * Sets up each app process. attachBaseContextByDaemon runs first and, below API 21, may block on a
 * launcher activity until the secondary dex looks ready, then installs MultiDex. After that,
 * onCreate starts the IM and keep-alive services and push, but only in the main process. Processes
 * whose name contains ":mini" skip both steps. The stored classes2.dex digest, written by
 * installFinish and compared by needWait, is the shared state that decides whether startup waits.
 * The class also becomes the default crash handler: it logs the trace to preferences, the log and
 * a file, then relaunches the loading activity and kills the process.
 */
package com.minerex.bosshelper.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.huawei.android.hms.agent.HMSAgent;
import com.marswin89.marsdaemon.DaemonApplication;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.meedoon.smarttalk.imservice.service.IMService;
import com.meedoon.smarttalk.utils.ImageLoaderUtil;
import com.squareup.leakcanary.RefWatcher;
import com.minerex.bosshelper.service.Receiver1;
import com.minerex.bosshelper.service.Receiver2;
import com.minerex.bosshelper.service.Service1;
import com.minerex.bosshelper.service.Service2;
import com.minerex.bosshelper.service.SmartWorkService;
import com.minerex.bosshelper.ui.LoadResActivity;
import com.xdandroid.hellodaemon.DaemonEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

@SuppressLint("NewApi")
public class CustomApplication extends DaemonApplication implements Thread.UncaughtExceptionHandler
{
    /**
     * Preference key under which installFinish saves, and needWait reads, the SHA1-Digest that the
     * APK manifest lists for classes2.dex. The preferences file is named after the app's
     * versionName, so a new version starts with no stored value.
     */
    public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    /**
     * Set only by onCreate in the main process, so getInstance returns null before that runs and
     * in any process that skips initialisation.
     */
    private static CustomApplication instance;
    private RefWatcher mRefWatcher;
    
    public static CustomApplication getInstance()
    {
        return instance;
    }

    /**
     * Starts IMService by explicit class. It is called from onCreate, and again from the crash
     * handler after that handler stops the service.
     */
    private void startIMService()
    {
        LogUtils.log("start IMService");
        Intent intentIMService = new Intent();
        intentIMService.setClass(this,IMService.class);
        startService(intentIMService);
    }


    @Override
    public void onCreate()
    {
        LogUtils.log("ContextUtils", "onCreate()");
        // The process name is looked up by pid. It is null when the lookup fails or no entry
        // matches, and null is treated like the main process below.
        String prString = getCurProcessName(this);
        String packageName = ApkToolHelper.getPackageName(this);
        FileLog.writeLog(this,"ContextUtils onCreate() processName:"+prString);
        // Full initialisation happens only when the process is not a ":mini" one and its name
        // equals the package name or could not be read. Any process whose name differs from the
        // package name, such as a ":"-suffixed one, skips all of it.
        if (!quickStart() && (prString == null || prString.equals(packageName)))
        {
            super.onCreate();
            FileLog.writeLog(this,"onCreate() init in process:"+prString);
            GlobalConfig.MAIN_Context = this;
            instance = this;
            // From here on, an uncaught exception on any thread goes to uncaughtException below,
            // which restarts the app.
            Thread.setDefaultUncaughtExceptionHandler(this);
            // Failures in the IM service start or the image loader setup, Errors included, are
            // only logged, so the keep-alive and push setup below still runs.
            try
            {
                startIMService();
                ImageLoaderUtil.initImageLoaderConfig(getApplicationContext());
            } catch (Exception e)
            {
                e.printStackTrace();
                FileLog.writeLog(this,LogUtils.getExceptionString(e));
            } catch (Error e)
            {
                e.printStackTrace();
                FileLog.writeLog(this,LogUtils.getErrorString(e));
            }
            // 1000 * 180 gives 180000, which is three minutes if read as milliseconds.
            // SmartWorkService is registered with DaemonEnv and then also started directly.
            DaemonEnv.initialize(this, SmartWorkService.class, 1000 * 180);
            startService(new Intent(CustomApplication.this, SmartWorkService.class));
            // HMS push is initialised only when ApkToolHelper reports EMUI push support;
            // onTerminate destroys it under the same check.
            if (ApkToolHelper.isEMUICanPush())
            {
                HMSAgent.init(this);
                LogUtils.log("HMSAgent.init");
            }
            // The call is made for its side effect of creating the preference singleton in this
            // process; the returned instance is dropped.
            TrayPreferencesUtil.getInstance(this);
        }
    }

    /**
     * MultiDex is installed here so that code in the secondary dex can be loaded by later code.
     */
    @Override
    public void attachBaseContextByDaemon(Context base)
    {
        super.attachBaseContextByDaemon(base);
        LogUtils.log("loadDex", "App attachBaseContext ");
        FileLog.writeLog(this,"App attachBaseContext ");
        if(!quickStart())
        {
            // From API 21 the platform loads multiple dex files itself, so MultiDex.install is
            // needed only on older releases.
            if (android.os.Build.VERSION.SDK_INT<21)
            {
                // needWait says yes only when a digest was stored earlier and differs from the
                // current APK's. For example, stored "A" with current "B" means wait, while
                // nothing stored means MultiDex is installed at once.
                if (needWait(base))
                {
                    waitForDexopt(base);
                    LogUtils.log("loadDex", "waitForDexopt");
                    FileLog.writeLog(this,"loadDex waitForDexopt");
                }

                MultiDex.install(this);
            }
        }
    }

    /**
     * Describes two cooperating processes for the daemon library. Each pair names a process
     * together with its service and receiver, given by canonical class name, and the listener
     * receives the library's callbacks.
     */
    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        final DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.minerex.bosshelper:process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());

        final DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.minerex.bosshelper:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());

        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);
    }

    /**
     * Every callback is empty, so daemon events are received but do nothing.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener{
        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onDaemonAssistantStart(Context context) {

        }

        @Override
        public void onWatchDaemonDaed() {

        }
    }


    /**
     * Returns true when the current process name contains ":mini". Both onCreate and
     * attachBaseContextByDaemon then skip all setup, so that process gets no MultiDex install and
     * no service starts.
     */
    public boolean quickStart()
    {
        LogUtils.log("ContextUtils", "quickStart()");
        FileLog.writeLog(this,"ContextUtils quickStart()");
        String prString = getCurProcessName(this);
        if(StringUtils.contains(prString, ":mini"))
        {
            LogUtils.log("loadDex", ":mini start!");
            FileLog.writeLog(this,"loadDex :mini start!");
            return true;
        }
        return false;
    }

    /**
     * Reads the stored digest from the versionName-named preferences with MODE_MULTI_PROCESS, so a
     * value committed by another process of the app is seen. waitForDexopt polls this method
     * repeatedly.
     */
    private boolean needWait(Context base)
    {
        LogUtils.log("loadDex", "needWait");
        FileLog.writeLog(this,"loadDex needWait");
        String flag = this.get2thDexSHA1(base);
        LogUtils.log("loadDex", "dex2-sha1 " + flag);
        FileLog.writeLog(this,"loadDex dex2-sha1 " + flag);
        SharedPreferences sp = base.getSharedPreferences(ApkToolHelper.getPackageInfo(base).versionName, MODE_MULTI_PROCESS);
        String saveVersion = sp.getString(KEY_DEX2_SHA1, "");
        // With no stored digest there is nothing to compare against, so startup does not wait.
        if("".equals(saveVersion))
        {
            return false;
        }
        else
        {
            return !StringUtils.equals(flag, saveVersion);
        }
    }

    /**
     * Opens the installed APK as a jar and returns the SHA1-Digest attribute of the classes2.dex
     * entry in its manifest. It returns null when that entry is absent or reading fails, and
     * try-with-resources closes the jar either way.
     */
    private String get2thDexSHA1(Context context)
    {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        try (JarFile jar = new JarFile(source))
        {
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            if (map.containsKey("classes2.dex"))
            {
                Attributes a = map.get("classes2.dex");
                String sha1 = a.getValue("SHA1-Digest");
                return sha1;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            FileLog.writeLog(this,"lget2thDexSHA1"+LogUtils.getExceptionString(e));
        }
        return null;
    }

    /**
     * Stores the current digest so that later needWait calls, in this or another process, return
     * false and waitForDexopt ends. commit writes synchronously.
     */
    public void installFinish(Context context)
    {
        LogUtils.log("loadDex", "installFinish");
        FileLog.writeLog(this,"loadDex installFinish");
        SharedPreferences sp = context.getSharedPreferences(ApkToolHelper.getPackageInfo(context).versionName, MODE_MULTI_PROCESS);
        sp.edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
    }
    
    /**
     * Scans the running processes for this pid and returns null if none matches or the lookup
     * throws, for example when iterating a null process list.
     */
    public static String getCurProcessName(Context context)
    {

        try
        {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses())
            {

                if (appProcess.pid == pid)
                {
                    return appProcess.processName;
                }
            }
        } catch (Exception e)
        {
        }
        return null;

    }

    /**
     * Launches LoadResActivity as a new task, since base is not an Activity. It then polls
     * needWait every 200 ms until that turns false or the time limit passes; either way the caller
     * goes on to MultiDex.install.
     */
    public void waitForDexopt(Context base)
    {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(base.getPackageName(), LoadResActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long startWait = System.currentTimeMillis();
        long waitTime = 30000;
        // The limit is 30000 ms below API 12 and 20000 ms from API 12 on. At 200 ms per poll,
        // 20000 ms allows about 100 checks.
        if (Build.VERSION.SDK_INT >= 12)
        {
            waitTime = 20000;
        }
        while (needWait(base))
        {
            try
            {
                long nowWait = System.currentTimeMillis() - startWait;
                LogUtils.log("loadDex", "wait ms :" + nowWait);
                FileLog.writeLog(this,"wait ms :" + nowWait);
                if (nowWait >= waitTime)
                {
                    return;
                }
                // If the sleep is interrupted, the catch only logs and the loop keeps polling, so
                // only needWait or the time limit ends the wait.
                Thread.sleep(200);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the app after a crash on any thread. It stops and restarts IMService, saves the
     * trace, writes a crash file, starts LoadResActivity on a cleared task and starts
     * SmartWorkService. These requests must all be sent before the process is killed, since
     * nothing after the kill runs.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
         Intent intentIMService = new Intent();
         intentIMService.setClass(this,IMService.class);
         stopService(intentIMService);

         startIMService();

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        String exceptionString = stringWriter.getBuffer().toString();
        // The trace is stored under a fixed key, so each crash overwrites the previous one.
        TrayPreferencesUtil.getInstance(this).putString("UncaughtException", exceptionString);
        LogUtils.log("exceptionString", exceptionString);
        LogUtils.log("uncaughtException：", exceptionString);

        FileLog.writeLog(this,exceptionString);
        try
        {
            // Failures while writing the file, Errors included, are swallowed so that the relaunch
            // below still happens.
            saveCrashInfo2File(ex);
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }catch (Error e2)
        {
            e2.printStackTrace();
        }
        //重新启动应用
        //跳回到首页，并且结束掉之前的所有Activity
        Intent intent = new Intent(this,LoadResActivity.class);
        // CLEAR_TASK together with NEW_TASK discards the previous back stack, so the app restarts
        // from the loading activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);

        //启动存活服务
        Intent intentServWaker=new Intent();
        intentServWaker.setClass(this, SmartWorkService.class);
        this.startService(intentServWaker);

        // killProcess ends this process at once, so System.exit is reached only if the kill did
        // not stop it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    /**
     * 将崩溃信息写入到文件中
     *
     * @param ex 需要写入的异常信息
     * @return 崩溃日志文件名，出错时为 null
     */
    private String saveCrashInfo2File(Throwable ex)
    {
        // The full trace is written first, then each cause in the chain is printed again on its
        // own.
        StringBuffer sb = new StringBuffer();

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try
        {
            long timestamp = System.currentTimeMillis();
            // Files are named crash-yyyy-MM-dd-HH-mm-ss-SS.txt under smartwork/crash on external
            // storage.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS").format(new Date());
            String fileName = "crash-" + time + ".txt";
            String path = Environment.getExternalStorageDirectory() + File.separator + "smartwork" + File.separator + "crash";
            // The file is written only when external storage is mounted, yet fileName is returned
            // either way. An existing file with the same name is appended to.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File dir = new File(path);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                File logfile = new File(path + File.separator + fileName);
                if (!logfile.exists())
                {
                    logfile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(logfile, true);
                fos.write(sb.toString().getBytes());
                fos.close();
                LogUtils.log("Crash Log",sb.toString());
            }
            return fileName;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public void onTerminate()
    {
        // HMS is released under the same EMUI check that onCreate used to initialise it.
        super.onTerminate();
        if (ApkToolHelper.isEMUICanPush())
        {
            HMSAgent.destroy();
        }
    }

}
