/*
 * Hub screen of the settings area. Each row opens a sub-screen with the right-slide animation and
 * leaves this screen open underneath, while the back key and the back image both leave through
 * returnToHome. A static field exposes the live instance between onCreate and onDestroy. The
 * status service is started on create, restart and stop, as on the network and print settings
 * screens.
 */
package com.pelribex.server.mobilephone.setting;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.bean.LoginModeMessage;
import com.pelribex.server.mobilephone.Mob_DB_Update;
import com.pelribex.server.mobilephone.Mob_FeedBack;
import com.pelribex.server.mobilephone.MobileMain;
import com.pelribex.server.mobilephone.crm.Mob_CRM_Login;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class Mob_Setting_System extends TCSLFragmentActivity {

    private RelativeLayout networkSettingLayout;
    private RelativeLayout networkCrmLayout;
    private RelativeLayout functionLayout;
    private RelativeLayout filesUpdateLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout deviceTypeLayout;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction; because it is static, other classes can reach the open instance without holding
     * a reference.
     */
    public static Activity currentActivity;
    public RelativeLayout feedbackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        findViews();


        currentActivity = this;
        setListeners();
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
    }

    @Override
    protected void onDestroy() {
        currentActivity = null;
        super.onDestroy();
    }

    private void findViews() {
        networkSettingLayout = (RelativeLayout) findViewById(R.id.network_setting);
        networkCrmLayout = (RelativeLayout) findViewById(R.id.network_crm_setting);
        functionLayout = (RelativeLayout) findViewById(R.id.function_setting);
        filesUpdateLayout = (RelativeLayout) findViewById(R.id.files_update);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_app);
        deviceTypeLayout = (RelativeLayout) findViewById(R.id.device_type);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback);
    }

    private void setListeners() {
        // Sub-screens are started without finishing this one, so going back from them returns
        // here.
        networkSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Mob_Setting_System.this, Mob_Setting_Network.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        networkCrmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Mob_Setting_System.this, Mob_CRM_Setting.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        functionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Mob_Setting_System.this, Mob_Setting_Function.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        filesUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(Mob_Setting_System.this, Mob_DB_Update.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about row is the only one that logs an analytics event before opening its
                // screen.
                MobclickAgent.onEvent(Mob_Setting_System.this, "setting_network_app");
                Intent intent = new Intent();
                intent.setClass(Mob_Setting_System.this, Mob_Setting_About.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        deviceTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Mob_Setting_System.this, Mob_Setting_Device.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });


        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class is given in the Intent constructor, which has the same effect as
                // setClass in the other rows.
                Intent intent = new Intent(Mob_Setting_System.this, Mob_FeedBack.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void onRestart() {
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onRestart();
    }

    @Override
    protected void onStop() {
        TCSLApplication.getInstance().dataHelper.startStatusService(this);
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // returnToHome finishes this activity, and the event is still passed to super
            // afterwards.
            returnToHome();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Takes a View so it can act as a click handler; it leaves the same way as the back key.
     */
    public void backIv(View view) {
        returnToHome();
    }

    /**
     * Subscribers hear the login mode before the next screen starts. The same isCrm flag
     * picks CRM login or the main screen, and this activity finishes itself so it leaves the back
     * stack.
     */
    public void returnToHome() {
        EventBus.getDefault().post(new LoginModeMessage(config.isCrm()));
        Intent intent = new Intent();
        // Example: with isCrm true the user goes to Mob_CRM_Login, and with false to MobileMain.
        // The flag is read twice, once for the event and once here.
        if (config.isCrm())
            intent.setClass(this, Mob_CRM_Login.class);
        else
            intent.setClass(this, MobileMain.class);
        startActivity(intent);
        Mob_Setting_System.this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


}
