/*
 * Edits and checks the server connection settings. The address and timeout typed by the user go
 * straight into config on each keystroke, while the port is fetched from the server rather than
 * typed. Whenever the address changes to one that IpUtils accepts, a background thread fetches
 * info.xml from that host and posts the port back through portHandler. portHandler runs on the
 * main thread and drops replies for addresses no longer in the field. The test button sends a
 * LinkRequest through SoapClient and updates the device number from the reply. Leaving by back key
 * or back image is refused while the timeout field is blank.
 */
package com.pelribex.server.mobilephone.setting;

import com.pelribex.TCSLApplication;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelribex.HttpFetcher;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.net.SoapClient;
import com.pelribex.request.LinkRequest;
import com.pelribex.utils.ClickUtils;
import com.pelribex.utils.IpUtils;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Mob_Setting_Network extends TCSLFragmentActivity {

    private EditText ipInput;
    private TextView deviceNumView;
    private TextView portView;
    private ImageView backButton;
    private Button testButton;
    private EditText timeoutInput;
    private TextView deviceIdView;

    /**
     * Last trimmed text of ipInput, written only by the address watcher; fetchPortFromServer reads
     * the field itself rather than this value.
     */
    private String ipAddress = "";
    /**
     * Port read from info.xml by fetchPortFromServer for the current address. portHandler sets it
     * and copies it into portView on the main thread.
     */
    private String port = "";
    /**
     * Created while the activity is constructed, so it posts to the main thread; it is passed to
     * SoapClient in testConnection.
     */
    private Handler uiHandler = new Handler();
    private MessageDialog dialogHelper;
    private MessageTip messageHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_setting);
        // Views must be found before initData fills them. Listeners are attached only after
        // initData, so setting ipInput and timeoutInput there does not fire the watchers, which
        // would start a second port fetch and rewrite config with values just read from it.
        findViews();
        initData();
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

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.back);
        ipInput = (EditText) findViewById(R.id.et_ip);
        deviceNumView = (TextView) findViewById(R.id.tv_device_num);
        portView = (TextView) findViewById(R.id.tv_port);
        timeoutInput = (EditText) findViewById(R.id.et_time_out);
        deviceIdView = (TextView) findViewById(R.id.tv_device_id);
        testButton = (Button) findViewById(R.id.btn_connection_test);
    }

    private void initData() {
        dialogHelper = new MessageDialog(this);
        messageHelper = new MessageTip(this);

        ipInput.setText(config.getServerIp());
        portView.setText(String.valueOf(config.getServerPorts()));

        // Moves the cursor to the end of the loaded address so typing appends to it.
        ipInput.setSelection(ipInput.getText().toString().length());

        deviceIdView.setText(config.getDevId());

        // A blank device code is shown in red with the NoEmpower string; any other code is shown
        // in deep gray after the DeviceNumber prefix.
        if (config.getDevCode().equals("")) {
            deviceNumView.setTextColor(getResources().getColor(R.color.red));
            deviceNumView.setText(getResources().getString(R.string.NoEmpower));
        } else {
            deviceNumView.setTextColor(getResources().getColor(R.color.deep_gray));
            deviceNumView.setText(getResources().getString(R.string.DeviceNumber) + config.getDevCode());
        }

        Integer timeoutCount = config.getTimeout();
        timeoutInput.setText(timeoutCount.toString());

        // Looks up the port for the saved address off the main thread, since fetchPortFromServer
        // does blocking network work; the result reaches the UI only through portHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPortFromServer();
            }
        }).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On back key down, a blank timeout consumes the event and keeps the screen open;
        // otherwise the screen finishes with the slide-out animation and the event still goes on
        // to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (validateTimeout()) {
                return true;
            }

            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true, after showing a short toast, when the timeout field is blank after trimming;
     * both callers treat true as a reason to stay on this screen.
     */
    private boolean validateTimeout() {
        if ("".equals(timeoutInput.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请输入通讯超时时间！", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateTimeout()) {
                    return;
                }

                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        timeoutInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Each non-blank edit is saved at once, so there is no separate save step;
                // clearing the field leaves the last stored timeout in config. Example: typing 3
                // then 0 stores 3, then 30.
                if (!timeoutInput.getText().toString().trim().equals("")) {

                    config.setTimeout(Integer.parseInt(timeoutInput.getText().toString()));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ipInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ipAddress = ipInput.getText().toString().trim();
                if (IpUtils.isValidIp(ipAddress)) {
                    new Thread() {
                        public void run() {
                            try {
                                fetchPortFromServer();
                            } catch (Exception e) {
                            }
                        }
                    }.start();

                    // Saved only for addresses that pass the check, so a half-typed address that
                    // fails it does not replace the stored one.
                    config.setServerIp(ipAddress);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(Mob_Setting_Network.this, "setting_network_connection");
                // Runs the test only when ClickUtils.isFastClick(1000L) returns false; otherwise
                // the tap does nothing.
                if (!ClickUtils.isFastClick(1000L)) {
                    testConnection();
                }

            }
        });
    }

    /**
     * Only message 0x00 is handled; it stores and shows the port fetched by fetchPortFromServer
     * when its address is still the one in ipInput.
     */
    private Handler portHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0x00) {
                String[] result = (String[]) msg.obj;
                // Compares the reply's address with the current field, so a slow reply for an
                // address the user has since changed cannot overwrite the port.
                if (result[0].equals(ipInput.getText().toString().trim())) {
                    port = result[1];
                    config.setServerPorts(port);
                    portView.setText(port);
                }
            }
        }
    };

    // Reads the service port from the server's info.xml and hands it to portHandler to store.
    protected void fetchPortFromServer() {
        try {
            Document doc = null;
            // Reads the address from the field at call time and sends it with the port, so
            // portHandler can tell whether the reply is still current.
            String strIp = ipInput.getText().toString().trim();
            String portUrl = "HTTP://" + strIp + ":9000/info.xml";
            String portConfig = HttpFetcher.fetchText(portUrl);
            String xmlStr = portConfig.trim();
            doc = XmlUtils.parse(xmlStr);
            String fetchedPort = doc.getDocumentElement().getAttribute("port");

            // An absent attribute reads as empty and posts nothing, and any fetch or parse error
            // is swallowed, so the port shown stays as it was.
            if (!fetchedPort.equals("")) {
                portHandler.obtainMessage(0x00, new String[] { strIp, fetchedPort }).sendToTarget();

            }
        } catch (Exception e) {
        }
    }

    private void testConnection() {
        LinkRequest request = new LinkRequest();
        final SoapClient client = new SoapClient(request, config, uiHandler);
        client.fetchWithRetry(this, new SoapClient.SoapResultListener() {

            @Override
            public void onSuccess(Element root) {

                // On success the first DevCode element is shown in black, and its trimmed text
                // becomes the stored device code.
                NodeList devCode = root.getElementsByTagName("DevCode");
                deviceNumView.setTextColor(getResources().getColor(R.color.black));
                deviceNumView.setText(getResources().getString(R.string.DeviceNumber) + devCode.item(0).getTextContent());
                config.setDevCode(devCode.item(0).getTextContent().trim().toString());

                String message = root.getElementsByTagName("Msg").item(0).getTextContent();

                // Only a Msg containing the exact text checked here opens a dialog whose button
                // closes the screen; any other message is shown as a tip and the screen stays.
                if (message.contains("连接成功")) {
                    dialogHelper.showMessage(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    });
                } else {
                    messageHelper.show(message);
                }

            }

            @Override
            public void onError(boolean isNetError, Element root, IOException e) {
                // Network errors change nothing here; other errors clear the stored device code,
                // show NoEmpower in red and display the server's Msg.
                if (!isNetError) {
                    deviceNumView.setTextColor(getResources().getColor(R.color.red));
                    config.setDevCode("");
                    deviceNumView.setText(getResources().getString(R.string.NoEmpower));


                    messageHelper.show(root.getElementsByTagName("Msg").item(0).getTextContent()
                            );

                }

            }
        });
    }
}
