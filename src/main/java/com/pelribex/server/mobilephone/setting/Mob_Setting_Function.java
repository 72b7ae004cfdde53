/*
 * Shows the function settings screen, where each feature has a row whose switch image mirrors a
 * boolean kept through the inherited configHelper. onCreate loads the layout, looks up the views,
 * paints every switch from its stored flag and only then attaches the click handlers. Each handler
 * reads the stored flag, flips it and swaps the image, so the picture and the store change
 * together. The download button fetches settings through SoapClient, and applySettings overwrites
 * several switches and the CRM connection data unless demo mode is on. Leaving by the back key or
 * the back image first sends the switch states to analytics, then finish closes the cursor and the
 * database that refreshSwitches opened.
 */
package com.pelribex.server.mobilephone.setting;

import com.pelribex.TCSLApplication;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.db.DbHelper;
import com.pelribex.net.SoapClient;
import com.pelribex.request.GetSettingRequest;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.demo.MockServer;
import com.pelribex.utils.ConfirmDialog;
import com.pelribex.utils.MessageTip;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class Mob_Setting_Function extends TCSLFragmentActivity {

    private ImageView backImage;
    private Button getSettingButton;
    /**
     * Each feature pairs a RelativeLayout row that takes the click with an ImageView that shows
     * switch_on or switch_off; the image is the only on-screen sign of the setting.
     */
    private RelativeLayout saveCodeLayout;
    private ImageView saveCodeSwitch;
    private RelativeLayout quickAddLayout;
    private ImageView quickAddSwitch;
    private RelativeLayout bookedTipLayout;
    private ImageView bookedTipSwitch;

    /**
     * Created in refreshSwitches; it shows the result of applySettings and the server message when
     * a request fails.
     */
    private MessageTip toaster;
    /**
     * Obtained from configHelper.getDataDb() in refreshSwitches. The select-more handler and
     * clearOrderData use it, and finish closes it.
     */
    private DbHelper database;
    /**
     * Holds the order-count query from the select-more handler. The handler's finally block closes
     * it, and finish closes it again only if it is still non-null.
     */
    private Cursor orderCursor;

    /**
     * Used only when select-more is turned off while orders exist, to ask before the order tables
     * are cleared.
     */
    private ConfirmDialog confirmDialog;

    private RelativeLayout ninePatchLayout;
    private ImageView ninePatchSwitch;
    private RelativeLayout selectMoreLayout;
    private ImageView selectMoreSwitch;

    private RelativeLayout phoneInputLayout;
    private ImageView phoneInputSwitch;

    /**
     * Starts in whatever state the layout gives it; the other-settings row shows or hides it, and
     * otherSettingArrow shows which way it will move next.
     */
    private LinearLayout serverSettingLayout;
    private RelativeLayout printSettingLayout;
    private RelativeLayout otherSettingLayout;
    private ImageView otherSettingArrow;

    private RelativeLayout demoModeLayout;
    private ImageView demoModeSwitch;
    private RelativeLayout crmLayout;
    private ImageView crmSwitch;

    private RelativeLayout progressRemindLayout;
    private ImageView progressRemindSwitch;

    private RelativeLayout openPayLayout;
    private ImageView openPaySwitch;

    private RelativeLayout presentedLayout;
    private ImageView presentedSwitch;

    /**
     * Divider that is shown and hidden together with demoModeLayout, so the row never leaves a
     * stray line behind.
     */
    private View demoModeLine;

    // 打开“保留员工号”开关三次后显示演示模式
    private int demoTapCount = 0;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity; it is passed to SoapClient with each settings request.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onRestart() {
        // startStatusService is also called in onCreate and onStop, so it runs again each time the
        // screen is created, goes to the background or comes back.
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onStop();
    }

    /**
     * The order matters. initViews needs the layout from setContentView, refreshSwitches needs the
     * views, and bindListeners needs the toaster, dialog and database that refreshSwitches
     * creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.function_setting);

        initViews();

        refreshSwitches();

        bindListeners();
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
    }

    /**
     * Called from both exit paths. database.close() relies on refreshSwitches having run in
     * onCreate. The cursor check covers the case where the select-more handler already closed it.
     */
    @Override
    public void finish() {
        if (orderCursor != null) {
            orderCursor.close();
            orderCursor = null;
        }
        database.close();
        super.finish();
    }

    /**
     * When the back key goes down, this reports the switch states, finishes and sets the slide-out
     * animation. The event is then still passed to super, so the default back handling also
     * receives it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    reportSwitchStates();
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only looks up and casts views. It must run after setContentView, because each cast assumes
     * the id exists in function_setting with the matching widget type.
     */
    private void initViews() {
        backImage = (ImageView) this.findViewById(R.id.back);
        getSettingButton = (Button) this.findViewById(R.id.btn_get_setting);

        saveCodeLayout = (RelativeLayout) this.findViewById(R.id.rlSaveCode);
        saveCodeSwitch = (ImageView) this.findViewById(R.id.imgSaveCode);

        quickAddLayout = (RelativeLayout) this.findViewById(R.id.rlQuickAddOrder);
        quickAddSwitch = (ImageView) this.findViewById(R.id.imgQuickAddOrder);

        bookedTipLayout = (RelativeLayout) this.findViewById(R.id.rlBookedTip);
        bookedTipSwitch = (ImageView) this.findViewById(R.id.imgBookedTip);

        progressRemindLayout = (RelativeLayout) this.findViewById(R.id.rlProgressRemind);
        progressRemindSwitch = (ImageView) this.findViewById(R.id.imgProgressRemind);

        ninePatchLayout = (RelativeLayout) this.findViewById(R.id.rlNinePatch);
        ninePatchSwitch = (ImageView) this.findViewById(R.id.imgNinePatch);

        crmLayout = (RelativeLayout) this.findViewById(R.id.rlCRM);
        crmSwitch = (ImageView) this.findViewById(R.id.imgCRM);

        phoneInputLayout = (RelativeLayout) this.findViewById(R.id.rl_phone_input_setting);
        phoneInputSwitch = (ImageView) this.findViewById(R.id.iv_phone_input);

        serverSettingLayout = (LinearLayout) this.findViewById(R.id.ll_server_setting);

        demoModeLayout = (RelativeLayout) this.findViewById(R.id.rlDemoMode);
        demoModeSwitch = (ImageView) this.findViewById(R.id.imgDemoMode);
        openPayLayout = (RelativeLayout) this.findViewById(R.id.rlOpenPay);
        openPaySwitch = (ImageView) this.findViewById(R.id.imgOpenPay);
        presentedLayout = (RelativeLayout) this.findViewById(R.id.rlPresented);
        presentedSwitch = (ImageView) this.findViewById(R.id.imgPresented);
        demoModeLine = this.findViewById(R.id.line_demo_mode);
        printSettingLayout = (RelativeLayout) this.findViewById(R.id.print_setting);
        otherSettingLayout = (RelativeLayout) this.findViewById(R.id.rl_other_setting);
        otherSettingArrow = (ImageView) this.findViewById(R.id.iv_othersetting);
        selectMoreLayout = (RelativeLayout) this.findViewById(R.id.rl_select_more);
        selectMoreSwitch = (ImageView) this.findViewById(R.id.img_selectmore);
    }

    /**
     * Besides painting the switches, it creates the toaster, the confirm dialog and the database
     * handle. Those are used later by the listeners and finish, so it must run before
     * bindListeners.
     */
    private void refreshSwitches() {
        toaster = new MessageTip(this);
        confirmDialog = new ConfirmDialog(this);
        database = configHelper.getDataDb();

        if (configHelper.isShowStaff()) {
            saveCodeSwitch.setImageResource(R.drawable.switch_on);
        } else {
            saveCodeSwitch.setImageResource(R.drawable.switch_off);
        }
        if (configHelper.isQuickAddOrder()) {
            quickAddSwitch.setImageResource(R.drawable.switch_on);
        } else {
            quickAddSwitch.setImageResource(R.drawable.switch_off);
        }
        if (configHelper.isBookedTip()) {
            bookedTipSwitch.setImageResource(R.drawable.switch_on);
        } else {
            bookedTipSwitch.setImageResource(R.drawable.switch_off);
        }

        // The demo row is hidden whenever the flag is off. Then it can only appear through three
        // taps on the save-code switch, or on a later visit once demo mode is on.
        if (configHelper.isDemoMode()) {
            demoModeSwitch.setImageResource(R.drawable.switch_on);
            demoModeLayout.setVisibility(View.VISIBLE);
            demoModeLine.setVisibility(View.VISIBLE);
        } else {
            demoModeSwitch.setImageResource(R.drawable.switch_off);
            demoModeLayout.setVisibility(View.GONE);
            demoModeLine.setVisibility(View.GONE);
        }

        if (configHelper.isProgressRemind()) {
            progressRemindSwitch.setImageResource(R.drawable.switch_on);
        } else {
            progressRemindSwitch.setImageResource(R.drawable.switch_off);
        }

        if (configHelper.isOpenPay()) {
            openPaySwitch.setImageResource(R.drawable.switch_on);
        } else {
            openPaySwitch.setImageResource(R.drawable.switch_off);
        }

        if (configHelper.isPresented()) {
            presentedSwitch.setImageResource(R.drawable.switch_on);
        } else {
            presentedSwitch.setImageResource(R.drawable.switch_off);
        }

        if (configHelper.isNinePatch()) {
            ninePatchSwitch.setImageResource(R.drawable.switch_on);
        } else {
            ninePatchSwitch.setImageResource(R.drawable.switch_off);
        }

        if (configHelper.isCrm()) {
            crmSwitch.setImageResource(R.drawable.switch_on);
        } else {
            crmSwitch.setImageResource(R.drawable.switch_off);
        }

        if (configHelper.isPhoneInput()) {
            phoneInputSwitch.setImageResource(R.drawable.switch_on);
        } else {
            phoneInputSwitch.setImageResource(R.drawable.switch_off);
        }

        // Drawn like the others, but turning this switch off is guarded in bindListeners by a
        // check for existing orders.
        if (configHelper.isSelectMore()) {
            selectMoreSwitch.setImageResource(R.drawable.switch_on);
        }
        else {
            selectMoreSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Every toggle decides its direction from the stored flag, not from the image, so a switch
     * that applySettings changed is still flipped correctly afterwards.
     */
    private void bindListeners() {
        //演示模式
        demoModeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MockServer is switched along with the stored flag, so the change takes effect at
                // once and not only on the next start.
                if (configHelper.isDemoMode()) {
                    demoModeSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setDemoMode(false);
                    MockServer.setEnabled(false);
                } else {
                    demoModeSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setDemoMode(true);
                    MockServer.setEnabled(true);
                }
            }
        });
        //点击后退
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportSwitchStates();
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //获取设置
        getSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is sent before the request, so it counts taps whether or not
                // the fetch succeeds.
                MobclickAgent.onEvent(Mob_Setting_Function.this, "setting_function_GetSetting");
                requestSettings();

            }
        });

        //保存员工号
        saveCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (configHelper.isShowStaff()) {
                    saveCodeSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setShowStaff(false);
                } else {
                    saveCodeSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setShowStaff(true);

                    // Only on-transitions are counted, and the counter is never reset while the
                    // activity lives. For example off→on, on→off, off→on, on→off, off→on reaches 3
                    // on the fifth tap and reveals the demo row; later taps only keep it visible.
                    demoTapCount++;
                    if (demoTapCount == 3) {
                        demoModeLayout.setVisibility(View.VISIBLE);
                        demoModeLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //快速加单
        quickAddLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (configHelper.isQuickAddOrder()) {
                    quickAddSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setQuickAddOrder(false);
                } else {
                    quickAddSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setQuickAddOrder(true);
                }
            }
        });

        //加单自定义键盘
        ninePatchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (configHelper.isNinePatch()) {
                    configHelper.setNinePatch(false);
                    ninePatchSwitch.setImageResource(R.drawable.switch_off);
                } else {
                    configHelper.setNinePatch(true);
                    ninePatchSwitch.setImageResource(R.drawable.switch_on);
                }
            }
        });

        //预点单提醒
        bookedTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (configHelper.isBookedTip()) {
                    bookedTipSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setBookedTip(false);
                } else {
                    bookedTipSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setBookedTip(true);
                }
            }
        });

        //打印设置
        printSettingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mob_Setting_Function.this, Mob_Setting_Print.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        //其他设置
        otherSettingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works as an expand/collapse toggle. A visibility of INVISIBLE also counts as not
                // GONE and leads to collapsing.
                if (serverSettingLayout.getVisibility() == View.GONE) {
                    serverSettingLayout.setVisibility(View.VISIBLE);
                    otherSettingArrow.setImageResource(R.drawable.arrow_top);
                } else {
                    serverSettingLayout.setVisibility(View.GONE);
                    otherSettingArrow.setImageResource(R.drawable.arrow_bottom);
                }
            }
        });

        //会员应用
        crmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configHelper.isCrm()) {
                    crmSwitch.setImageResource(R.drawable.switch_off);
                    // The flag is read with isCrm but written with setCrmFlag; any change here
                    // must keep that pair in step.
                    configHelper.setCrmFlag(false);
                } else {
                    crmSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setCrmFlag(true);
                }
            }
        });

        //品项进度提醒
        progressRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configHelper.isProgressRemind()) {
                    progressRemindSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setProgressRemind(false);
                } else {
                    progressRemindSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setProgressRemind(true);
                }
            }
        });

        //点单即支付
        openPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configHelper.isOpenPay()) {
                    openPaySwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setOpenPay(false);
                } else {
                    openPaySwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setOpenPay(true);
                }
            }
        });

        //加单赠送
        presentedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configHelper.isPresented()) {
                    presentedSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setPresented(false);
                } else {
                    presentedSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setPresented(true);
                }
            }
        });

        //启用电话输入
        phoneInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configHelper.isPhoneInput()) {
                    phoneInputSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setPhoneInput(false);
                } else {
                    phoneInputSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setPhoneInput(true);
                }
            }
        });
        // Turning select-more on is immediate. Turning it off is allowed only when TCB_Order has
        // no rows, or after the user agrees to clear the order tables.
        selectMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configHelper.isSelectMore()) {
                    orderCursor = database.query("SELECT count(*) from TCB_Order", null);
                    try {
                        boolean isExist = false;
                        if (orderCursor.moveToNext()) {
                            // The count comes back as text and is parsed, for example "2" gives 2
                            // and marks orders as present. If the query returns no row, isExist
                            // stays false and the switch turns off directly.
                            int count = Integer.valueOf(orderCursor.getString(0));
                            if (count > 0) {
                                isExist = true;
                            }
                        }
                        if (isExist) {
                            // The first listener confirms: it closes the dialog, deletes the order
                            // data, and only then turns the switch off. The second listener only
                            // closes the dialog, so the switch stays on.
                            confirmDialog.showMessage("检测到有已点菜品，需要清空！", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    clearOrderData();
                                    selectMoreSwitch.setImageResource(R.drawable.switch_off);
                                    configHelper.setSelectMore(false);
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });
                        } else {
                            selectMoreSwitch.setImageResource(R.drawable.switch_off);
                            configHelper.setSelectMore(false);
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs right away, even while the dialog is still open. The dialog
                        // callbacks do not read the cursor, so closing it here does not affect
                        // them.
                        orderCursor.close();
                    }
                } else {
                    selectMoreSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setSelectMore(true);
                }
            }
        });

    }

    /**
     * Deletes in the listed order, with item details and sold items before TCB_Order. execBatch
     * decides how the statements run together.
     */
    protected void clearOrderData() {
        ArrayList<String> sqlList = new ArrayList<String>();

        sqlList.add(String.format("delete from TCB_SOLDItemDetails "));
        sqlList.add(String.format("delete from TCB_SOLDItem "));
        sqlList.add(String.format("delete from TCB_Order "));
        database.execBatch(sqlList);
    }

    /**
     * Builds a GetSettingRequest and sends it through SoapClient with the config and the
     * main-thread handler. Success goes to applySettings; a failure that is not a network error
     * shows the first Msg element's text.
     */
    private void requestSettings() {
        GetSettingRequest request = new GetSettingRequest();

        SoapClient sc = new SoapClient(request, configHelper, handler);

        sc.fetchWithRetry(this, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element data) {
                applySettings(data);
            }

            @Override
            public void onError(boolean isNetError, Element data, IOException e) {
                // The Msg text is shown only when the error is not a network one. Network errors are
                // left to SoapClient.
                if (!isNetError) {
                    toaster.show(data.getElementsByTagName("Msg").item(0).getTextContent());
                }
            }
        });
    }

    /**
     * The whole parse sits in one try. Any exception, such as an absent AddOrderSet, Pay or Online
     * element giving a null item, shows the failure toast. Switches already changed before the
     * exception keep their new values.
     */
    private void applySettings(Element root) {

        try {

            // In demo mode nothing from the reply is applied, yet the success toast below is still
            // shown.
            if (!configHelper.isDemoMode()) {
                Element addOrderSet = (Element) root.getElementsByTagName("AddOrderSet").item(0);

                //快速加单
                if ("0".equals(addOrderSet.getAttribute("AddOrderQuick"))) {
                    quickAddSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setQuickAddOrder(false);
                } else {
                    quickAddSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setQuickAddOrder(true);
                }

                //品项状态
                if ("0".equals(addOrderSet.getAttribute("ShowItemState"))) {
                    progressRemindSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setProgressRemind(false);
                } else {
                    progressRemindSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setProgressRemind(true);
                }

                //加单赠送
                if ("0".equals(addOrderSet.getAttribute("AddOrderWithPresent"))) {
                    presentedSwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setPresented(false);
                } else {
                    presentedSwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setPresented(true);
                }

                //点单即支付
                Element pay = (Element) root.getElementsByTagName("Pay").item(0);
                if ("0".equals(pay.getAttribute("AddOrderAndPay"))) {
                    openPaySwitch.setImageResource(R.drawable.switch_off);
                    configHelper.setOpenPay(false);
                } else {
                    openPaySwitch.setImageResource(R.drawable.switch_on);
                    configHelper.setOpenPay(true);
                }

                // Defaults to "0". The inner catch keeps a missing CRMType element from aborting
                // the parse, so it then takes the OnlineUrl branch.
                String crmType = "0";
                try {
                    //会员应用
                    crmType = root.getElementsByTagName("CRMType").item(0).getTextContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                configHelper.setCrmType(crmType);

                if ("0".equals(crmType)) {
                    Element online = (Element) root.getElementsByTagName("Online").item(0);

                    String url = online.getAttribute("OnlineUrl");

                    // A non-empty url gets a trailing slash and then "crm/", for example
                    // "host/api" becomes "host/api/crm/" and "host/api/" also becomes
                    // "host/api/crm/". An empty url is stored as is.
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.endsWith("/")) {
                            url = url.concat("/");
                        }
                        url = url.concat("crm/");
                    }

                    String mcid = online.getAttribute("MCID");
                    String aeskey = online.getAttribute("AESKey");

                    // Saves the url together with the MCID and AESKey attributes as read, without
                    // any check.
                    CrmConfig.saveLogin(configHelper, url, mcid, aeskey);
                } else {
                    // Any CRMType other than "0" takes this branch and reads the six Online
                    // attributes instead of OnlineUrl, MCID and AESKey.
                    Element online = (Element) root.getElementsByTagName("Online").item(0);
                    String appId = online.getAttribute("AppId");
                    String pubKey = online.getAttribute("PubKey");
                    String companyId = online.getAttribute("CompanyId");
                    String shopId = online.getAttribute("ShopId");
                    String terminalCode = online.getAttribute("TerminalCode");
                    String zsOauthUrl = online.getAttribute("Url");

                    // The Online attributes are packed into the generic SettingItem fields: AppId
                    // goes to title, PubKey to subtitle, CompanyId to key, ShopId to value,
                    // TerminalCode to hint and Url to icon. Any reader of the stored JSON must use
                    // the same mapping.
                    SettingItem deviceInfo = new SettingItem();
                    deviceInfo.setTitle(appId);
                    deviceInfo.setSubtitle(pubKey);
                    deviceInfo.setKey(companyId);
                    deviceInfo.setValue(shopId);
                    deviceInfo.setHint(terminalCode);
                    deviceInfo.setIcon(zsOauthUrl);

                    Gson gsonBuilder = new Gson();

                    // Gson serializes the whole SettingItem, and setCrm7Setting stores the
                    // resulting JSON string in one call.
                    String deviceInfoJson = gsonBuilder.toJson(deviceInfo);

                    configHelper.setCrm7Setting(deviceInfoJson);
                }
            }

            toaster.show("获取设置信息成功");
        } catch (Exception e) {
            toaster.show("设置信息解析失败");
        }
    }

    /**
     * Builds one analytics event from seven switches, each mapped to an on or off label. The
     * presented, phone-input, select-more and demo-mode switches are not included.
     */
    private void reportSwitchStates() {
        HashMap<String, String> params = new HashMap<>();

        if (configHelper.isShowStaff()) {
            params.put("保留员工号", "开");
        } else {
            params.put("保留员工号", "关");
        }
        if (configHelper.isBookedTip()) {
            params.put("预点单提醒", "开");
        } else {
            params.put("预点单提醒", "关");
        }
        if (configHelper.isNinePatch()) {
            params.put("加单自定义键盘", "开");
        } else {
            params.put("加单自定义键盘", "关");
        }
        if (configHelper.isQuickAddOrder()) {
            params.put("快速加单", "开");
        } else {
            params.put("快速加单", "关");
        }
        if (configHelper.isProgressRemind()) {
            params.put("品项状态", "开");
        } else {
            params.put("品项状态", "关");
        }
        if (configHelper.isOpenPay()) {
            params.put("点单即支付", "开");
        } else {
            params.put("点单即支付", "关");
        }

        if (configHelper.isCrm()) {
            params.put("会员应用", "开");
        } else {
            params.put("会员应用", "关");
        }

        // Sent once per exit, with the values stored at that moment, including any changes made by
        // applySettings.
        MobclickAgent.onEvent(Mob_Setting_Function.this, "setting_function_switch", params);
    }
}
