/*
 * Settings screen for the server address, port, timeout and device identity. onCreate fills the
 * fields from Settings, then starts a background thread that reads the port from the server and
 * posts to portHandler once a port is saved. The text watchers and button listeners get this
 * activity to act on its fields. The back key is held back while the timeout field is empty.
 * sendDeviceRequest runs a DeviceRequest through RequestTask using the activity's session and
 * handler.
 */
package com.pelribex.server.mobilephone;

import com.pelribex.TCSLApplication;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.HttpUtil;
import com.pelribex.ActivityRegistry;
import com.pelribex.request.DeviceRequest;
import com.pelribex.task.RequestTask;
import com.pelribex.utils.MessageHelper;
import com.pelribex.utils.XmlParser;

public class Mob_Setting_Network
  extends TCSLActivity
{
  EditText etIp;
  TextView tvDeviceNumber;
  MessageHelper messageHelper;
  EditText etTimeout;
  TextView tvPort;
  private Button btnSettingComplete;
  private Button btnSettingSystem;
  private TextView tvDevId;
  String ipAddress = "";
  /**
   * Written by the background fetch thread and read after portHandler gets its message.
   */
  String port = "";
  Handler handler = new Handler();
  private Handler portHandler = new PortHandler(this);
  private Button btnDevEmpower;
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.mob_setting_normal);
    this.btnSettingComplete = (Button)findViewById(R.id.btnSettingComplete);
    this.btnSettingSystem = (Button)findViewById(R.id.btnSettingSystem);
    this.etIp = (EditText)findViewById(R.id.tvIP);
    this.tvDeviceNumber = (TextView)findViewById(R.id.tvDeviceNumber);
    this.tvPort = (TextView)findViewById(R.id.tvPort);
    this.etTimeout = (EditText)findViewById(R.id.etTimeout);
    this.tvDevId = (TextView)findViewById(R.id.tvDevID);
    this.btnDevEmpower = (Button)findViewById(R.id.btnDevEmpower);
    this.messageHelper = new MessageHelper(this);
    this.etIp.setText(Settings.getServerIp());
    this.tvPort.setText(String.valueOf(Settings.getPort()));
    int n = this.etIp.getText().toString().length();
    // Puts the cursor after the last character of the IP.
    this.etIp.setSelection(n);
    this.tvDevId.setText(Settings.getDeviceId());
    // An empty device number means the device is not authorised, shown as red NoEmpower text;
    // otherwise the number is shown in black after its label.
    if (Settings.getDeviceNumber().equals(""))
    {
      this.tvDeviceNumber.setTextColor(getResources().getColor(R.color.red));
      this.tvDeviceNumber.setText(getResources().getString(R.string.NoEmpower));
    }
    else
    {
      this.tvDeviceNumber.setTextColor(getResources().getColor(R.color.black));
      this.tvDeviceNumber.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.DeviceNumber))).append(Settings.getDeviceNumber()).toString());
    }
    Integer localInteger = Settings.getTimeout();
    this.etTimeout.setText(localInteger.toString());
    // The port is looked up from the IP shown above, so etIp must be filled first. The lookup is
    // an HTTP request, so it runs on its own thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        fetchPort();
      }
    }).start();
    this.btnSettingSystem.setOnClickListener(new NetworkSystemClickListener(this));
    this.btnSettingComplete.setOnClickListener(new NetworkCompleteClickListener(this));
    this.etTimeout.addTextChangedListener(new TimeoutTextWatcher(this));
    this.etIp.addTextChangedListener(new IpTextWatcher(this));
    this.btnDevEmpower.setOnClickListener(new DevEmpowerClickListener(this));
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
  }
  
  @Override
  protected void onRestart()
  {
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
    super.onRestart();
  }
  
  @Override
  protected void onStop()
  {
    TCSLApplication.getInstance().dataHelper.startStatusService(this);
    super.onStop();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    int n = paramKeyEvent.getAction();
    if ((n == 0) && (paramKeyEvent.getKeyCode() == 4))
    {
      // Returning true consumes the back key, so the screen stays open until a timeout is entered.
      if (hasEmptyTimeout()) {
        return true;
      }
      finish();
      int i1 = R.anim.push_left_in;
      int i2 = R.anim.push_left_out;
      overridePendingTransition(i1, i2);
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  final boolean hasEmptyTimeout()
  {
    boolean bool1 = false;
    String str1 = this.etTimeout.getText().toString().trim();
    String str2 = "";
    // The text is trimmed first, so a field holding only spaces also counts as empty.
    boolean bool2 = str2.equals(str1);
    if (bool2)
    {
      Toast.makeText(getApplicationContext(), "请输入通讯超时时间！", 0).show();
      bool1 = true;
    }
    return bool1;
  }
  
  // Reads the port from the server's info.xml; failures leave the current port unchanged
  protected final void fetchPort()
  {
    try
    {
      this.port = XmlParser.parse(HttpUtil.get("HTTP://" + this.etIp.getText().toString().trim() + ":9000/info.xml").trim()).getDocumentElement().getAttribute("port");
      // DOM getAttribute returns an empty string for a missing attribute, so an info.xml without a
      // port leaves Settings untouched.
      if (!this.port.equals(""))
      {
        Settings.setPort(this.port);
        this.portHandler.sendEmptyMessage(0);
      }
    }
    catch (Exception localException) {}
  }
  
  static void sendDeviceRequest(Mob_Setting_Network network)
  {
    DeviceRequest request = new DeviceRequest();
    // The request is tied to this activity's session and plain handler; DeviceRequestCallback
    // receives the result.
    new RequestTask(request, network.session, network.handler).execute(network, new DeviceRequestCallback(network));
  }
}
