/*
 * Holds the process-wide application object. onCreate publishes the static instance, creates the
 * tcslSystem folder on external storage and starts Bugly crash reporting tagged with device and
 * company details from AppSettings. Settings, the StatusServiceController and the AppHelper are
 * built lazily on first request and then shared.
 */
package com.pelribex;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;

import com.pelribex.utils.DeviceInfoHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class TCSLApplication extends MultiDexApplication {

    private static TCSLApplication instance;   //单例
    private WindowManager.LayoutParams windowParams; //窗口参数
    private AppSettings settings;
    private AppHelper appHelper;

    public StatusServiceController dataHelper;

    private File rootDir;  //根目录
    private DeviceInfoHelper deviceHelper;
    private final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String systemDirName = "/tcslSystem";

    public TCSLApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because getSettings is reached through getInstance a few steps later in this
        // same method.
        instance = this;
        windowParams = new WindowManager.LayoutParams();

        rootDir = new File(externalDir + systemDirName);
        // Created only when absent; mkdirs also creates any missing parent folders.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        /*** Bugly SDK初始化 */
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("示例餐饮6");//设置渠道
        strategy.setAppReportDelay(10000);                   //10s
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);

        AppSettings appSettings = TCSLApplication.getInstance().getSettings();
        CrashReport.setUserId(appSettings.getDevId());//将唯一标识设备身份的信息上报给Bugly
        // The channel joins company name, device id, device code, version, start time and address
        // with "-", using whatever AppSettings holds at this moment.
        CrashReport.setAppChannel(this,
                appSettings.getCorpName() + "-" + appSettings.getDevId() + "-" + appSettings.getDevCode()
                        + "-" + appSettings.getProgramVersion() + "-" + appSettings.getAppStartTime() + "-"
                        + appSettings.getCorpAddress());//将设备基本参数和应用运行信息加入“渠道”来上报

    }

    public static TCSLApplication getInstance() {
        return instance;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    /**
     * The first call also creates the device helper and the public dataHelper, so dataHelper stays
     * null until getSettings has run once.
     */
    public AppSettings getSettings() {
        if (settings == null) {
            deviceHelper = new DeviceInfoHelper(getApplicationContext());
            settings = AppSettings.getInstance();
            dataHelper = new StatusServiceController(getApplicationContext());
        }
        return settings;
    }

    public AppHelper getAppHelper() {
        if (appHelper == null) {
            appHelper = new AppHelper(getSettings());
        }
        return appHelper;
    }
}
