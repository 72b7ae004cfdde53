/*
 * Hosts the CRM member login screen: it gathers a user name and password, checks they are not
 * blank, and passes a LoginRequestBean to LoginPresenter, which reports back through
 * onLoginSuccess or onLoginError. initData clears CrmSession and pre-fills the last saved user
 * name. A successful real login stores that name and opens Mob_CRM_Home. Each resume re-applies
 * CrmConfig and starts a device-specific service for the configured equipment type, and onDestroy
 * releases it. A LoginModeMessage on the EventBus closes the screen when CRM mode is switched off.
 */
package com.pelribex.server.mobilephone.crm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.weipass.a.a.b.w;
import cn.weipass.a.a.v;

import com.pelribex.R;
import com.pelribex.bean.LoginModeMessage;
import com.pelribex.print.base.UmsPrinterManager;
import com.pelribex.server.mobilephone.crm.bean.LoginRequestBean;
import com.pelribex.server.mobilephone.crm.bean.LoginResponseBean;
import com.pelribex.server.mobilephone.crm.demo.MockServer;
import com.pelribex.server.mobilephone.crm.mvp.LoginPresenter;
import com.pelribex.server.mobilephone.crm.mvp.LoginView;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.setting.Mob_Setting_System;
import com.pelribex.utils.AppLog;
import com.pelribex.utils.ClickUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 会员系统--登陆类
 */
public class Mob_CRM_Login extends CrmBaseActivity implements View.OnClickListener, LoginView {
    private EditText userNameInput;//用户名-输入栏
    private EditText passwordInput;//密码-输入栏

    /**
     * One request object is reused across attempts; login() overwrites its name and password on
     * each real submit, and initExtras sends it again as it stands.
     */
    private LoginRequestBean loginRequest;//登录参数
    private LoginPresenter loginPresenter;//登录逻辑类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics event is logged once for each creation of the activity, not on each
        // resume.
        super.onCreate(savedInstanceState);
        //友盟统计-自定义事件统计--会员登录
        MobclickAgent.onEvent(this, "mob_crm_login");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mob_crm_login;
    }

    @Override
    protected void initView() {
        userNameInput = (EditText) findViewById(R.id.edtUserName);
        passwordInput = (EditText) findViewById(R.id.edtPassWord);
    }

    @Override
    protected void initData() {
        // eventbus注册
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // The session is cleared before the presenter exists, so any operator set later in login()
        // belongs to this screen's attempt.
        CrmSession.clear();
        loginPresenter = new LoginPresenter(this);
        loginRequest = new LoginRequestBean();
        //登录账号显示本地存储的账号
        userNameInput.setText(ConfigHelper.getCrmLoginUserName());
    }

    @Override
    public void onBackPressed() {
        // The screen is only left when ClickUtils.isFastClick(2000L) returns true; otherwise the
        // toast is shown and the activity stays.
        if (ClickUtils.isFastClick(2000L)) {
            // This is set before super.onBackPressed, so the flag is already true while the base
            // activity handles the back press.
            keepSession = true;
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.SuperMainBack), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSetting).setOnClickListener(this);
        findViewById(R.id.btn_delete_password).setOnClickListener(this);
        findViewById(R.id.btn_delete_user).setOnClickListener(this);
        // Both focus listeners swap the underline drawable of the field's container row between
        // the focused and normal shapes.
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.ll_login_username).setBackgroundResource(R.drawable.shape_line_focused);
                } else {
                    findViewById(R.id.ll_login_username).setBackgroundResource(R.drawable.shape_line_normal);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.ll_login_pwd).setBackgroundResource(R.drawable.shape_line_focused);
                } else {
                    findViewById(R.id.ll_login_pwd).setBackgroundResource(R.drawable.shape_line_normal);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnSetting:
                //友盟统计-自定义事件统计--登录页面设置
                MobclickAgent.onEvent(this, "mob_crm_login_setting");
                Intent intent = new Intent();
                intent.setClass(this, Mob_Setting_System.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.btn_delete_user:
                userNameInput.setText("");
                break;
            case R.id.btn_delete_password:
                passwordInput.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Config is applied on every resume, not once in initData, so changes made in
        // Mob_Setting_System (opened from btnSetting) are picked up on return.
        CrmConfig.applyConfig(ConfigHelper);
        AppLog.info("onResume " + ConfigHelper.getEquipment());
        // Which device service starts depends on the configured equipment value; only 2 and 7 have
        // set-up here, and onDestroy tears down the same two cases.
        if (ConfigHelper.getEquipment() == 2) {
            w.e().a(this, new v.a_2() {// 设备服务连接状态回调

                @Override
                public void a() {
                    AppLog.info("旺Pos服务连接成功");

                }

                @Override
                public void a(String error) {
                    AppLog.info("旺Pos服务连接失败");

                }

                @Override
                public void b() {
                    AppLog.info("旺Pos服务连接销毁");

                }
            });
        } else if (ConfigHelper.getEquipment() == 7) {
            UmsPrinterManager.getInstance(this);
        }
    }

    @Override
    protected void onDestroy() {
        // These teardown branches mirror the ones in onResume, so each equipment value releases
        // what it started.
        if (ConfigHelper.getEquipment() == 2) {
            w.e().a();
            AppLog.info("MobileMain", "wpos 服务关闭");
        } else if (ConfigHelper.getEquipment() == 7) {
            UmsPrinterManager.getInstance(this).destroy();
        }
        // Unregistering here matches the register in initData and stops events from reaching a
        // destroyed activity.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void login() {
        // In mock mode, validation is skipped and the operator is fixed to "test"; the request is
        // sent without a name or password set by this method.
        if (MockServer.getEnabled()) {
            CrmSession.getInstance().setOperator("test");
        } else {
            String name = userNameInput.getText().toString();
            String password = passwordInput.getText().toString();
            // Emptiness is checked on the trimmed text, but the untrimmed name and password are
            // what get stored in the request and session.
            if (TextUtils.isEmpty(name.trim())) {
                userNameInput.setError(getString(R.string.crm_error_user_null));
                return;
            }
            if (TextUtils.isEmpty(password.trim())) {
                passwordInput.setError(getString(R.string.crm_error_pwd_null));
                return;
            }
            loginRequest.setLoginName(name);
            loginRequest.setLoginPwd(password);
            // The operator is recorded before the presenter call, so it is already set when the
            // login result arrives.
            CrmSession.getInstance().setOperator(name);
        }

        // Both the mock and real paths end here; any validation failure has already returned
        // above.
        loginPresenter.login(this, loginRequest);

    }

    private void goToHome() {
        Intent intent = new Intent();
        // The "from" extra is set to 0 for Mob_CRM_Home; this screen is not finished, so it stays
        // on the back stack.
        intent.putExtra("from", 0);
        intent.setClass(this, Mob_CRM_Home.class);
        startActivity(intent);
    }

    @Override
    public void onLoginSuccess(LoginResponseBean response) {
        // The presenter saves the response first, then the typed name is stored for the next
        // pre-fill. The name is only stored in non-mock mode, where the request actually holds it.
        loginPresenter.saveLoginInfo(response);

        if (!MockServer.getEnabled()) {
            ConfigHelper.setCrmLoginUserName(loginRequest.getLoginName());
        }
        goToHome();
    }

    @Override
    public void onLoginError(String error) {
        // The error dialog only dismisses itself, leaving the inputs as typed so the user can
        // retry.
        showDialog(error, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void initExtras() {
        // This sends the last request object again, with whatever name and password it held from
        // the previous login() call.
        loginPresenter.login(this, loginRequest);
    }

    /**
     * The MAIN thread mode lets finish() run on the UI thread. Any message whose isCrm() is false
     * closes the login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginModeMessage loginMode) {
        if (!loginMode.isCrm()) {
            finish();
        }
    }
}
