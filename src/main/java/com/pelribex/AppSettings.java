/*
 * Keeps the app's settings in one shared instance. Most values live in the private preferences
 * file "TCSLSetting", read and written through getPrefs. It also holds the helpers for the
 * TCSLData.db and TCSLManage.db databases, each opened on first use. checkDatabases decides which
 * of those files must be seeded from the app's assets, a DbFileCopier thread writes them, and the
 * handler passes the result to the one waiting UpdateCallback. A device id is made by hashing a
 * platform id with SHA-1 into a custom 16-character alphabet and keeping 16 characters.
 */
package com.pelribex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelribex.db.DbHelper;
import com.pelribex.server.mobilephone.setting.SettingItem;
import com.pelribex.utils.AndroidVersion;
import com.pelribex.utils.DeviceIdUtil;
import com.pelribex.utils.DeviceInfoHelper;
import com.pelribex.utils.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The constructor is private, so the only instance is the static one returned by getInstance.
 */
public final class AppSettings {
    /**
     * Built when the class is first loaded, with the application object as context, so every
     * preference, asset and database-path lookup uses it rather than a screen.
     */
    private static AppSettings instance = new AppSettings(TCSLApplication.getInstance());
    /**
     * Stays null until getDataDb or loadCorpInfo opens it.
     */
    private DbHelper dataDb = null;
    /**
     * Stays null until getManageDb opens it.
     */
    private DbHelper manageDb = null;
    private int status = 0;

    /**
     * The callback from the latest checkDatabases call. The handler runs it once and then clears
     * it, so a later message finds nothing to call.
     */
    private UpdateCallback listener;

    private Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * The first call goes through loadCorpInfo, so opening the data database also refreshes the
     * stored corp name and address.
     */
    public DbHelper getDataDb() {
        if (dataDb == null)
            loadCorpInfo();

        return dataDb;
    }

    /**
     * Each call throws away any earlier helper and opens a new one. It then copies the name and
     * address from the first DBI_Corp row into the preferences. With no row, the stored values
     * stay as they were. The cursor is closed in finally even if a setter throws.
     */
    public void loadCorpInfo() {
        dataDb = null;
        dataDb = new DbHelper(TCSLApplication.getInstance(), "TCSLData.db");
        Cursor c = dataDb.rawQuery("select cCorpName , cAddress from DBI_Corp", null);
        try {
            if (c.moveToFirst()) {
                setCorpName(c.getString(0));
                setCorpAddress(c.getString(1));
            }
        } finally {
            c.close();
        }
    }

    public DbHelper getManageDb() {
        if (manageDb == null)
            openManageDb();
        return manageDb;
    }

    /**
     * Only opens the helper and reads nothing, unlike loadCorpInfo.
     */
    private void openManageDb() {
        manageDb = null;
        manageDb = new DbHelper(TCSLApplication.getInstance(), "TCSLManage.db");
    }

    public String getCorpName() {
        return getPrefs().getString("CorpName", "");
    }

    public void setCorpName(String value) {
        getPrefs().edit().putString("CorpName", value).commit();
    }

    public String getCorpAddress() {
        return getPrefs().getString("CorpAddress", "");
    }

    public void setCorpAddress(String value) {
        getPrefs().edit().putString("CorpAddress", value).commit();
    }

    /**
     * Every setting in this class goes through this store. The setters use commit, which writes
     * before it returns, so a value is on disk when the setter ends.
     */
    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("TCSLSetting", Context.MODE_PRIVATE);
    }

    /**
     * Checks only that a file of that name exists in the app's database folder. A partly written
     * file still counts as present.
     */
    public Boolean hasDatabase(String name) {
        File file = new File(context.getDatabasePath(name).getAbsolutePath());
        return file.exists();
    }

    public interface UpdateCallback {
        void onFinished();
    }

    private List<String> pendingDbNames = new ArrayList<String>();
    /**
     * Takes the copier thread's result: what 1 means every queued file was written, and what 2
     * means a copy failed. The no-argument Handler is bound to the looper of the thread that first
     * loads this class, so onFinished and the toast run there, not on the copier thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing the listener right after calling it keeps a repeated message from
                    // running the same callback twice.
                    if (listener != null) {
                        listener.onFinished();
                        listener = null;
                    }
                    Toast.makeText(context, context.getResources().getString(R.string.UpdateDBFromSD_Success), Toast.LENGTH_SHORT).show();
                    break;
                // A failure still ends the wait, but it shows no toast.
                case 2:
                    if (listener != null) {
                        listener.onFinished();
                        listener = null;
                    }
                    break;
            }
        }
    };

    /**
     * Compares each stored schema number with the one expected here (3 for data, 2 for manage) and
     * queues a copy when they differ or the file is missing. Both numbers default to 1, so on a
     * fresh install both files are queued. The new number is stored before the copy runs. If the
     * copy fails, the file being written is deleted, so the next call's missing-file check queues
     * it again.
     */
    public void checkDatabases(UpdateCallback callback) {
        // Replaces any callback still waiting from an earlier call.
        listener = callback;
        pendingDbNames.clear();
        if (getDatabaseVersion() != 3
                || !hasDatabase("TCSLData.db")) {
            setDatabaseVersion(3);
            pendingDbNames.add("TCSLData.db");
        }

        if (getDatabaseManageVersion() != 2
                || !hasDatabase("TCSLManage.db")) {
            setDatabaseManageVersion(2);
            pendingDbNames.add("TCSLManage.db");
        }

        // With nothing to copy, the callback runs at once on the caller's thread. Otherwise it
        // runs later from the handler, and a null callback is simply skipped there.
        if (pendingDbNames.size() > 0) {
            new Thread(new DbFileCopier(pendingDbNames)).start();
        } else if (callback != null) {
            callback.onFinished();
        }
    }

    public int getDatabaseVersion() {
        return getPrefs().getInt("DatabaseVersion", 1);
    }

    public void setDatabaseVersion(int value) {
        getPrefs().edit().putInt("DatabaseVersion", value).commit();
    }

    public int getDatabaseManageVersion() {
        return getPrefs().getInt("DatabaseManageVersion", 1);
    }

    public void setDatabaseManageVersion(int value) {
        getPrefs().edit().putInt("DatabaseManageVersion", value).commit();
    }

    /**
     * Reads this package's own versionName. The literal text "Null" is returned if the package
     * cannot be found.
     */
    public String getAppVersionName() {
        String version = "Null";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.pelribex", 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public void setServerPorts(String value) {
        getPrefs().edit().putString("serverPorts", value).commit();
    }

    public String getServerPorts() {
        return getPrefs().getString("serverPorts", "");
    }

    /**
     * Derives the handset's 16-character id, stores it as DevID and returns it.
     */
    public String generateDevId(String storedDevId) {
        // Below API 23, the id from DeviceInfoHelper, when it is non-empty, replaces whatever the
        // caller passed in.
        if (AndroidVersion.getSdkInt() < 23) {
            String uuid = new DeviceInfoHelper(context).getDeviceId();
            if (!TextUtils.isEmpty(uuid)) {
                storedDevId = uuid;
            }
        }
        // DeviceIdUtil is used only when no id has been found yet.
        if (TextUtils.isEmpty(storedDevId)) {
            storedDevId = DeviceIdUtil.getDeviceId(context);
        }
        String code = storedDevId;
        // If hashing throws, the unhashed id is kept and is still trimmed and upper-cased below.
        try {
            code = encodeSha1(storedDevId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A SHA-1 digest is 20 bytes, which becomes 40 characters in encodeSha1, so a hashed id
        // keeps its first 16, upper-cased. A raw id of 16 characters or fewer is only upper-cased.
        if (code.length() > 16) {
            code = code.substring(0, 16).toUpperCase();
        } else {
            code = code.toUpperCase();
        }
        setDevId(code);
        return code;
    }

    public String getDevId() {
        return getPrefs().getString("DevID", "");
    }

    public void setDevId(String value) {
        getPrefs().edit().putString("DevID", value).commit();
    }

    public String getServerIp() {
        return getPrefs().getString("serverIP", "");
    }

    public void setServerVersion(String value) {
        getPrefs().edit().putString("serverVersion", value).commit();
    }

    public String getServerVersion() {
        return getPrefs().getString("serverVersion", context.getResources().getString(R.string.default_server_version));
    }

    public int getTimeout() {
        // Defaults to 15 until a value is stored.
        return getPrefs().getInt("Timeout", 15);
    }

    public String getDevCode() {
        return getPrefs().getString("DevCode", "");
    }

    public void setServerIp(String value) {
        getPrefs().edit().putString("serverIP", value).commit();
    }

    public void setTimeout(int value) {
        getPrefs().edit().putInt("Timeout", value).commit();
    }

    public void setDevCode(String value) {
        getPrefs().edit().putString("DevCode", value).commit();
    }

    public void setTableCode(String value) {
        getPrefs().edit().putString("TableCode", value).commit();
    }

    public String getTableCode() {
        return getPrefs().getString("TableCode", "");
    }

    public void setServerCode(String value) {
        getPrefs().edit().putString("ServerCode", value).commit();
    }

    public String getServerCode() {
        return getPrefs().getString("ServerCode", "");
    }

    /** The login screen offers the last waiter's code (ServerCode) again while "keep staff code" is on. */
    public boolean isRememberUser() {
        return isShowStaff();
    }

    public void setTableName(String value) {
        getPrefs().edit().putString("TableName", value).commit();
    }

    public String getTableName() {
        return getPrefs().getString("TableName", "");
    }

    public void setTableNames(String value) {
        getPrefs().edit().putString("TableNames", value).commit();
    }

    public String getTableNames() {
        return getPrefs().getString("TableNames", "");
    }

    public void setStatus(int st) {
        status = st;
    }

    /**
     * Joins the device code with the current local time as 14 digits (year, month, day, hour,
     * minute, second). With DevCode "07" the result is "07" followed by those 14 digits. A new
     * formatter is made on each call, so no formatter is shared between threads.
     */
    public String buildCodeTimestamp() {
        SimpleDateFormat formatOp = new SimpleDateFormat("yyyyMMddHHmmss");
        return getDevCode() + formatOp.format(new Date());
    }

    /**
     * The key name is kept as stored. It defaults to true, so isRememberUser is also true until
     * this is set.
     */
    public boolean isShowStaff() {
        return getPrefs().getBoolean("ShowYuangong", true);
    }

    public void setShowStaff(Boolean state) {
        getPrefs().edit().putBoolean("ShowYuangong", state).commit();
    }

    public boolean isSelectMore() {
        return getPrefs().getBoolean("SelectMore", false);
    }

    public void setSelectMore(Boolean state) {
        getPrefs().edit().putBoolean("SelectMore", state).commit();
    }

    public boolean isBookedChecked() {
        return getPrefs().getBoolean("BookedChecked", true);
    }

    public void setBookedChecked(Boolean state) {
        getPrefs().edit().putBoolean("BookedChecked", state).commit();
    }

    public boolean isNumKeyBoard() {
        return getPrefs().getBoolean("NumKeyBoard", false);
    }

    public boolean isQuickAddOrder() {
        return getPrefs().getBoolean("QuickAddOrder", true);
    }

    public void setQuickAddOrder(Boolean state) {
        getPrefs().edit().putBoolean("QuickAddOrder", state).commit();
    }

    public boolean isProgressRemind() {
        return getPrefs().getBoolean("ProgressRemind", false);
    }

    public void setProgressRemind(boolean state) {
        // The only setter here that reads commit's result, and it only logs it.
        boolean commit = getPrefs().edit().putBoolean("ProgressRemind", state).commit();
        AppLog.debug("result", commit + "");
    }

    public boolean isBookedTip() {
        return getPrefs().getBoolean("BookedTip", true);
    }

    public void setBookedTip(Boolean state) {
        getPrefs().edit().putBoolean("BookedTip", state).commit();
    }

    public boolean isVipay() {
        return getPrefs().getBoolean("VIPay", false);
    }


    public void setShowDialog(Boolean state) {
        getPrefs().edit().putBoolean("ShowDialog", state).commit();
    }


    public boolean isAddOrder() {
        return getPrefs().getBoolean("AddOrder", false);
    }

    public void setAddOrder(Boolean state) {
        getPrefs().edit().putBoolean("AddOrder", state).commit();
    }

    public void setQrCode(boolean state) {
        getPrefs().edit().putBoolean("QRCode", state).commit();
    }

    public boolean isQrCode() {
        return getPrefs().getBoolean("QRCode", false);
    }

    public String getCountDown() {
        // Stored as text, not a number, and "30" until set.
        return getPrefs().getString("CountDown", "30");
    }

    public String getLastTime() {
        return getPrefs().getString("LastTime", "");
    }

    public long getTimeDiff() {
        // A long stored under its own key. It is 0 until setTimeDiff stores one.
        return getPrefs().getLong("timeDiff", 0);
    }

    public void setTimeDiff(long timeDiff) {
        getPrefs().edit().putLong("timeDiff", timeDiff).commit();
    }

    public String getLastSellOutOpTime() {
        return getPrefs().getString("LastSellOutOpTime", "");
    }

    /**
     * A text key, DBVersion, kept apart from the integer DatabaseVersion that checkDatabases
     * compares.
     */
    public String getDbVersion() {
        return getPrefs().getString("DBVersion", "0");
    }

    public void setDbVersion(String value) {
        getPrefs().edit().putString("DBVersion", value).commit();
    }

    public String getDbTime() {
        return getPrefs().getString("DBTime", "0");
    }

    public void setDbTime(String value) {
        getPrefs().edit().putString("DBTime", value).commit();
    }

    public String getImgVersion() {
        return getPrefs().getString("ImgVersion", "");
    }

    public void setImgVersion(String value) {
        getPrefs().edit().putString("ImgVersion", value).commit();
    }

    public String getImgVersionDate() {
        return getPrefs().getString("ImgVersionDate", "");
    }

    public void setImgVersionDate(String value) {
        getPrefs().edit().putString("ImgVersionDate", value).commit();
    }

    /** 433 MHz pager: the radio channel and the pager make (JingYuan or BoLi). */
    public int getChannel() {
        return getPrefs().getInt("Channel433", 0);
    }

    public void setChannel(int value) {
        getPrefs().edit().putInt("Channel433", value).commit();
    }

    /**
     * JingYuan and BoLi are separate flags, and nothing here keeps both from being true.
     */
    public boolean isJingYuan() {
        return getPrefs().getBoolean("JingYuan", false);
    }

    public void setJingYuan(boolean value) {
        getPrefs().edit().putBoolean("JingYuan", value).commit();
    }

    /** Whether the local table states are in step with the server's (the table list then rereads them locally). */
    public boolean isSyncFlag() {
        return getPrefs().getBoolean("SyncFlag", false);
    }

    public void setSyncFlag(boolean value) {
        getPrefs().edit().putBoolean("SyncFlag", value).commit();
    }

    public boolean isBoLi() {
        return getPrefs().getBoolean("BoLi", false);
    }

    public void setBoLi(boolean value) {
        getPrefs().edit().putBoolean("BoLi", value).commit();
    }

    public void setEquipment(int value) {
        getPrefs().edit().putInt("Equipment", value).commit();
    }

    public int getEquipment() {
        return getPrefs().getInt("Equipment", 0);
    }

    public String getTimeStamp() {
        return getPrefs().getString("TimeStamp", "");
    }

    public void setTimeStamp(String value) {
        getPrefs().edit().putString("TimeStamp", value).commit();
    }

    public String getDiscScale() {
        // Discount values are stored as text. The scale defaults to "100", and the fixed-discount
        // flag and type default to "1".
        return getPrefs().getString("DiscScale", "100");
    }

    public void setDiscScale(String value) {
        getPrefs().edit().putString("DiscScale", value).commit();
    }

    public String getMaxFixDisc() {
        return getPrefs().getString("MaxFixDisc", "0");
    }

    public void setMaxFixDisc(String value) {
        getPrefs().edit().putString("MaxFixDisc", value).commit();
    }

    public String getMaxFixDiscFlag() {
        return getPrefs().getString("MaxFixDiscFlag", "1");
    }

    public void setMaxFixDiscFlag(String value) {
        getPrefs().edit().putString("MaxFixDiscFlag", value).commit();
    }

    public String getMaxFixDiscType() {
        return getPrefs().getString("MaxFixDiscType", "1");
    }

    public void setMaxFixDiscType(String value) {
        getPrefs().edit().putString("MaxFixDiscType", value).commit();
    }

    public String getMaxFixDiscValue() {
        return getPrefs().getString("MaxFixDiscValue", "0");
    }

    public void setMaxFixDiscValue(String value) {
        getPrefs().edit().putString("MaxFixDiscValue", value).commit();
    }

    public void setUseMoney(String value) {
        getPrefs().edit().putString("UseMoney", value).commit();
    }

    /** The settle reply's cash permission (UseMoney): "0" refuses the cash pay ways. */
    public String getUseMoney() {
        return getPrefs().getString("UseMoney", "");
    }

    /** The ratio discount (percent) and the discount amount given on the bill being settled. */
    public void setDiscountRate(String value) {
        getPrefs().edit().putString("DiscountRate", value).commit();
    }

    public void setDiscountAmount(String value) {
        getPrefs().edit().putString("DiscountAmount", value).commit();
    }

    public String getProgramVersion() {
        return getPrefs().getString("ProgramVersion", "");
    }

    public void setProgramVersion(String value) {
        getPrefs().edit().putString("ProgramVersion", value).commit();
    }

    public String getAppStartTime() {
        return getPrefs().getString("AppStartTime", "");
    }

    public void setAppStartTime(String value) {
        getPrefs().edit().putString("AppStartTime", value).commit();
    }

    public boolean isDemoMode() {
        return getPrefs().getBoolean("DemoMode", false);
    }

    public void setDemoMode(Boolean state) {
        getPrefs().edit().putBoolean("DemoMode", state).commit();
    }

    public String getHeziMerchantNum() {
        return getPrefs().getString("HeziMerchantNum", "");
    }

    public void setHeziMerchantNum(String value) {
        getPrefs().edit().putString("HeziMerchantNum", value).commit();
    }

    public boolean isAddOrderPrint() {
        return getPrefs().getBoolean("AddOrderPrint", true);
    }

    public void setAddOrderPrint(Boolean state) {
        getPrefs().edit().putBoolean("AddOrderPrint", state).commit();
    }

    public boolean isExpectOrderPrint() {
        return getPrefs().getBoolean("ExpectOrderPrint", true);
    }

    public void setExpectOrderPrint(Boolean state) {
        getPrefs().edit().putBoolean("ExpectOrderPrint", state).commit();
    }

    public boolean isMemberProofPrint() {
        return getPrefs().getBoolean("MemberProofPrint", true);
    }

    public void setMemberProofPrint(Boolean state) {
        getPrefs().edit().putBoolean("MemberProofPrint", state).commit();
    }

    public boolean isConsumePrint() {
        return getPrefs().getBoolean("ConsumePrint", true);
    }

    public void setConsumePrint(Boolean state) {
        getPrefs().edit().putBoolean("ConsumePrint", state).commit();
    }

    /** The guest bill tile asks the server for the guest bill (LklPrintGesutBill) instead of the pre-bill; no screen sets it. */
    public boolean isLklPrint() {
        return getPrefs().getBoolean("LklPrint", false);
    }

    /** Above 1 the handset prints the slips of cancelled dishes; no screen sets it. */
    public int getPrintMode() {
        // The default is 2, and the class comment says values above 1 print cancelled-dish slips,
        // so those slips print until another value is stored.
        return getPrefs().getInt("PrintMode", 2);
    }

    /** The cancel slip is fetched as a receipt (PrintReceiptRequest) instead of print data; no screen sets it. */
    public boolean isReceiptPrint() {
        return getPrefs().getBoolean("ReceiptPrint", false);
    }

    /** The payment terminal's id, "shop-cashbox"; no screen sets it. */
    public String getTerminalId() {
        return getPrefs().getString("TerminalId", "");
    }

    public int getBillNumPrint() {
        // One copy until another count is stored.
        return getPrefs().getInt("BillNumPrint", 1);
    }

    public void setBillNumPrint(int value) {
        getPrefs().edit().putInt("BillNumPrint", value).commit();
    }

    public String getHeziPermission() {
        return getPrefs().getString("HeziPermission", "0");
    }

    public void setHeziPermission(String value) {
        getPrefs().edit().putString("HeziPermission", value).commit();
    }

    public String encodeSha1(String value) throws Exception {
        String sha1 = "";
        // This getInstance call is outside the try, so a missing SHA-1 provider is thrown to the
        // caller rather than caught below.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(value.getBytes());

        // Each 4-bit value is used as an index into this table in place of standard hex digits.
        // Each digest byte therefore gives two characters, high half first.
        char[] encodeChars = new char[]{
                'f', 'e', '2', '3', 'd', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', '4', '1', '0'};

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.update(value.getBytes());

            byte[] bytes = mDigest.digest();
            int j = bytes.length;
            char[] chars = new char[j * 2];
            int k = 0;
            byte[] arrayOfByte = bytes;
            int m = arrayOfByte.length;
            for (int i = 0; i < m; i++) {
                byte b = arrayOfByte[i];
                // By precedence this is (b >>> 4) & 0xF. b is sign-extended to int, so the mask
                // keeps a negative byte's high half in 0..15. Example: byte 0x1A gives index 1,
                // then index 10 for its low half; byte -1 gives index 15 twice.
                chars[(k++)] = encodeChars[(0xF & b >>> 4)];
                chars[(k++)] = encodeChars[(b & 0xF)];
            }
            // Twenty digest bytes give a 40-character result.
            sha1 = new String(chars);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    public boolean isOpenPay() {
        return getPrefs().getBoolean("openpay", false);
    }

    public void setOpenPay(boolean value) {
        getPrefs().edit().putBoolean("openpay", value).commit();
    }

    public boolean isPresented() {
        return getPrefs().getBoolean("presented", false);
    }

    public void setPresented(boolean value) {
        getPrefs().edit().putBoolean("presented", value).commit();
    }

    public void setCrmAddress(String value) {
        getPrefs().edit().putString("crm_address", value).commit();
    }

    public String getCrmAddress() {
        return getPrefs().getString("crm_address", "");
    }

    public void setCrmRegistCode(String value) {
        getPrefs().edit().putString("crm_registcode", value).commit();
    }

    public String getCrmRegistCode() {
        return getPrefs().getString("crm_registcode", "");
    }


    public void setCrmMcTag(String mctag) {
        getPrefs().edit().putString("crm_mctag", mctag).commit();
    }

    public String getCrmMcTag() {
        return getPrefs().getString("crm_mctag", "");
    }

    public void setCrmLoginUserName(String userName) {
        getPrefs().edit().putString("crm_login_user_name", userName).commit();
    }

    public String getCrmLoginUserName() {
        return getPrefs().getString("crm_login_user_name", "");
    }

    public boolean isNinePatch() {
        // Defaults to true, unlike most flags here.
        return getPrefs().getBoolean("NinePatch", true);
    }

    public void setNinePatch(boolean flag) {
        getPrefs().edit().putBoolean("NinePatch", flag).commit();
    }

    public boolean isCrm() {
        return getPrefs().getBoolean("IsCRM", false);
    }

    public void setCrmFlag(boolean flag) {
        getPrefs().edit().putBoolean("IsCRM", flag).commit();
    }

    /** Hides the CRM settings' "fetch from the POS server" button. */
    public boolean isCrmFetchHidden() {
        return getPrefs().getBoolean("CrmFetchHidden", false);
    }

    /** Makes the CRM settings' fetch leave the stored CRM configuration as it is. */
    public boolean isConfigUpdateDisabled() {
        return getPrefs().getBoolean("ConfigUpdateDisabled", false);
    }


    public void setPayWays(ArrayList<String> payWay) {
        // Stores the list as a JSON array string using Gson.
        Gson gson = new Gson();
        String s = gson.toJson(payWay);
        getPrefs().edit().putString("payWays", s).commit();
    }

    public ArrayList<String> getPayWays() {
        // An unset key returns a new empty list. Otherwise the stored JSON is parsed back into a
        // list of strings.
        ArrayList<String> payWays = new ArrayList<>();
        String s = getPrefs().getString("payWays", "");
        if (!s.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            payWays = gson.fromJson(s, type);
        }
        return payWays;
    }

    public boolean isSalePrint() {
        return getPrefs().getBoolean("SalePrint", false);
    }

    public void setSalePrint(boolean state) {
        getPrefs().edit().putBoolean("SalePrint", state).commit();
    }

    /** The shop's code sent with a log feedback; no screen sets it. */
    public String getShopCode() {
        return getPrefs().getString("ShopCode", "");
    }

    /** The handset's model, sent with a log feedback. */
    public String getDeviceName() {
        // Read from the platform on each call, not from the preferences.
        return android.os.Build.MODEL;
    }

    public String getFeedbackInfo() {
        return getPrefs().getString("feedbackInfo", "");
    }

    public void setFeedbackInfo(String value) {
        getPrefs().edit().putString("feedbackInfo", value).commit();
    }

    public boolean isPhoneInput() {
        return getPrefs().getBoolean("phoneInput", true);
    }

    public void setPhoneInput(boolean value) {
        getPrefs().edit().putBoolean("phoneInput", value).commit();
    }

    /** "1": member card numbers are queried as typed, with no prefix padding. */
    public String getCardNoInputMode() {
        // The default "0" means short card numbers are padded unless "1" is stored.
        return getPrefs().getString("CardNoInputMode", "0");
    }

    /** The prefix that short member card numbers are padded to 16 characters with: the login's CRMGroupID. */
    public String getCardNoPrefix() {
        return getCrmGroupId();
    }

    /** How much of a member the query shows: 2 adds name and phone, 3 the available balance. */
    public int getVipInfoLevel() {
        return getPrefs().getInt("VipInfoLevel", 3);
    }

    public void setServerIntVersion(int version) {
        getPrefs().edit().putInt("ServerIntVersion", version).commit();
    }

    public int getServerIntVersion() {
        return getPrefs().getInt("ServerIntVersion", 0);
    }

    public void setCrmGroupId(String groupId) {
        getPrefs().edit().putString("CRMGroupID", groupId).commit();
    }

    public String getCrmGroupId() {
        return getPrefs().getString("CRMGroupID", "");
    }

    public void setCrm7Setting(String setting) {
        getPrefs().edit().putString("Crm7Setting", setting).commit();
    }

    public SettingItem getCrm7Setting() {
        // An empty or unset value returns null. Otherwise Gson parses the stored JSON into a
        // SettingItem.
        String setting = getPrefs().getString("Crm7Setting", "");
        if (TextUtils.isEmpty(setting)) {
            return null;
        }
        return new Gson().fromJson(setting, SettingItem.class);
    }

    /** Settlement: the bill number shown in the pre-settlement title and the order number; no screen sets them. */
    public String getSettleNo() {
        return getPrefs().getString("SettleNo", "");
    }

    public String getOrderNo() {
        return getPrefs().getString("OrderNo", "");
    }

    /** Settlement service rate: type "1" takes the rate as an amount, otherwise as a share of the item fee. */
    public String getRateType() {
        // With the default "0", the rate is taken as a share of the item fee. Both the type and
        // the rate are "0" until set.
        return getPrefs().getString("RateType", "0");
    }

    public String getRate() {
        return getPrefs().getString("Rate", "0");
    }

    public void setRateAmount(String value) {
        getPrefs().edit().putString("RateAmount", value).commit();
    }

    /** Member card password mode: below 6 a settlement sends the default password. */
    public int getCardPwdMode() {
        // The default 0 is below 6, so a settlement sends the default password until another mode
        // is stored.
        return getPrefs().getInt("CardPwdMode", 0);
    }

    public int getShiftNo() {
        return getPrefs().getInt("ShiftNo", 0);
    }

    /** Mobile pay of a member's bill: the member's card number; no screen sets it. */
    public String getMemberNo() {
        return getPrefs().getString("MemberNo", "");
    }

    /** The handset's POS state; at 3 the mobile-pay screen loads without its loading indicator. */
    public int getPosState() {
        return getPrefs().getInt("PosState", 0);
    }

    /** Which dish classes ordering lists: 0 the handset's own classes (PadItemView_Custom), 1 the system's (ItemView). */
    public int getOrderMode() {
        // With the default 0, ordering lists the handset's own dish classes.
        return getPrefs().getInt("OrderMode", 0);
    }

    /** A dish already on the order is added again as a line of its own instead of raising its quantity. */
    public boolean isAddAsNewLine() {
        return getPrefs().getBoolean("AddAsNewLine", false);
    }

    public void setNeedRefresh(boolean value) {
        getPrefs().edit().putBoolean("NeedRefresh", value).commit();
    }

    /**
     * Kept in memory only, not in the preferences, so it is false again after the process
     * restarts. All callers share it through the single instance.
     */
    private boolean scanPayActive;

    /** While a scan-to-pay screen is open its pay-state polling goes on. */
    public void setScanPayActive(boolean active) {
        scanPayActive = active;
    }

    public boolean isScanPayActive() {
        return scanPayActive;
    }

    public void setCrmType(String crmType) {
        getPrefs().edit().putString("CrmType", crmType).commit();
    }

    public String getCrmType() {
        return getPrefs().getString("CrmType", "0");
    }


    /**
     * Runs on its own thread and writes each named database file from the app's assets. It reports
     * the result to the handler.
     */
    class DbFileCopier implements Runnable {
        List<String> dbNames = new ArrayList<String>();

        public DbFileCopier(List<String> dbNames) {
            super();
            this.dbNames = dbNames;
        }

        public void run() {
            // Points at the file being written and is non-null only while a copy is in progress.
            // The catch then deletes just that partial file and keeps the files already finished.
            File current = null;
            try {
                for (int index = 0; index < dbNames.size(); index++) {
                    String dstFile = context.getDatabasePath(dbNames.get(index)).getAbsolutePath();
                    InputStream is;
                    File dstPath = new File(dstFile);
                    current = dstPath;
                    OutputStream os;
                    // Creates the databases folder if it is missing. Any old file is deleted so
                    // the copy starts from an empty file.
                    if (!dstPath.getParentFile().exists())
                        dstPath.getParentFile().mkdirs();
                    dstPath.delete();
                    os = new FileOutputStream(dstFile);
                    // A name containing "Data" is built by joining numbered asset parts in order.
                    // With zip set to 1, only part 0 is read.
                    if (dbNames.get(index).contains("Data")) {
                        int zip = 1;
                        for (int i = 0; i < zip; i++) {
                            is = context.getAssets().open("TCSLData.db." + i + ".rz");
                            byte[] buf = new byte[1024];
                            int rz;
                            // read returns -1 at the end of the asset, which ends the loop. Each
                            // pass writes only the bytes actually read.
                            while ((rz = is.read(buf)) > 0) {
                                os.write(buf, 0, rz);
                            }
                            os.flush();
                            is.close();
                        }
                    } else {
                        is = context.getAssets().open("TCSLManage.db");
                        byte[] buf = new byte[1024];
                        int rz;
                        while ((rz = is.read(buf)) > 0) {
                            os.write(buf, 0, rz);
                        }
                        os.flush();
                        is.close();
                    }
                    os.close();
                    // Cleared after a successful close, so a failure on the next name does not
                    // delete this finished file.
                    current = null;
                }
                // Sent once, after every queued file has been written and closed.
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
                if (current != null) {
                    current.delete();
                }
                // Any exception stops the remaining copies and reports what 2, which runs the
                // callback without the success toast.
                handler.sendEmptyMessage(2);
                e.printStackTrace();
            }
        }
    }
}
