/*
 * Login screen. The user field is prefilled with the saved server code, and both fields must be
 * non-empty before a login request is sent through SoapClient with retry. An empty field is shaken
 * instead of being sent. A successful login closes the screen with RESULT_OK, and a server error
 * shows the server's message. The status service is started on create, restart and stop.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.LoginRequest;
import com.pelribex.utils.MessageTip;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * 登录界面
 * 
 * Class Name: Mob_Login
 * 
 */
public class Mob_Login extends TCSLFragmentActivity {
	
	/** 用户名 */
	private TextView userNameView;
	
	/** 密码窗体 */
	private EditText passwordEdit;
	
	/** 返回按钮 */
	private Button returnButton;
	
	/** 登录按钮 */
	private Button loginButton;
	
	/** 动画 */
	private Animation shakeAnimation;
	
	/** 消息提示 */
	private MessageTip messageHelper;
	
	/**
	 * The handler is created when the activity is built, so it is bound to the main thread, and it
	 * is handed to SoapClient.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mob_login);
		bindViews();
		fillSavedUser();
		setListeners();
		TCSLApplication.getInstance().dataHelper.startStatusService(this);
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

	/**
	 * 与视图绑定
	 */
	private void bindViews() {
		userNameView = (TextView) findViewById(R.id.edtUserName);
		passwordEdit = (EditText) findViewById(R.id.edtPassword);
		returnButton = (Button) findViewById(R.id.btnReturn);
		loginButton = (Button) findViewById(R.id.btnLogin);
	}
	
	/**
	 * 默认填充用户
	 */
	private void fillSavedUser() {
		messageHelper = new MessageTip(this);
		// The saved server code is the default user, so usually only the password needs typing.
		userNameView.setText(settings.getServerCode());
	}

	/**
	 * 设置监听事件
	 */
	private void setListeners() {
		
		/** 返回按钮事件监听 */
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 登录按钮点击事件监听 */
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user name is checked first, so each tap shakes at most one field.
				if (userNameView.getText().toString().trim().equals("")) {
					shakeAnimation = AnimationUtils.loadAnimation(Mob_Login.this, R.anim.shake_x);
					userNameView.startAnimation(shakeAnimation);
				} else if (passwordEdit.getText().toString().trim().equals("")) {
					shakeAnimation = AnimationUtils.loadAnimation(Mob_Login.this, R.anim.shake_x);
					passwordEdit.startAnimation(shakeAnimation);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken(), 0);
					}
					// Both values are trimmed before sending, so leading or trailing spaces in the
					// password are not included.
					login(userNameView.getText().toString().trim(), passwordEdit.getText().toString().trim());
				}
			}
		});
	}

	/** 登录验证 */
	public void login(String usercode, String password) {
		LoginRequest request = new LoginRequest(usercode, password);
		SoapClient soap = new SoapClient(request, settings, handler);
		soap.fetchWithRetry(this, new SoapClient.SoapResultListener() {
			@Override
			public void onSuccess(Element data) {
				Intent intent = new Intent();
				// The result intent carries no extras; the caller learns only that login
				// succeeded.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onError(boolean isNetError, Element result, IOException e) {
				// A message is shown only when isNetError is false, taken from the first
				// "Msg" element. Other errors show nothing here.
				if(!isNetError){
					messageHelper.show(result.getElementsByTagName("Msg").item(0).getTextContent());
				}
			}
		});
	}
}
