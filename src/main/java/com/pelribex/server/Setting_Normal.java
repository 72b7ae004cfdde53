/*
 * Settings screen that edits the server IP address and timeout and shows the server ports saved in
 * appConfig. onCreate binds the views, styles them, fills them from appConfig and hands clicks and
 * IP edits to separate listener classes that receive this activity. fetchPortFromServer asks the
 * server at the typed IP for its port list, saves the result in appConfig and signals the handler
 * when a port was found.
 */
package com.pelribex.server;

import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelribex.HttpFetcher;
import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.BackgroundStyler;
import com.pelribex.utils.MessageTip;
import com.pelribex.utils.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 设置页面
 */
public class Setting_Normal extends TCSLActivity {

    private LinearLayout titleLayout;
    LinearLayout ipLayout, timeoutLayout;
    private RelativeLayout bodyLayout;
    private Button cancelButton;
    private Button completeButton, connectTestButton;
    EditText ipEdit, timeoutEdit;
    TextView portText;
    Animation animation;
    /**
     * Last port string read from the server, empty until fetchPortFromServer finds one.
     */
    String port = "";

    /**
     * Receives message 0 from fetchPortFromServer once a non-empty port has been saved.
     */
    private Handler handler = new PortHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_normal);

        titleLayout = (LinearLayout) this.findViewById(R.id.llTitle);
        ipLayout = (LinearLayout) this.findViewById(R.id.llIP);
        timeoutLayout = (LinearLayout) this.findViewById(R.id.llTimeout);
        bodyLayout = (RelativeLayout) this.findViewById(R.id.rlBody);
        completeButton = (Button) this.findViewById(R.id.btnComplete);
        cancelButton = (Button) this.findViewById(R.id.btnCancle);
        connectTestButton = (Button) this.findViewById(R.id.btnConnectTest);
        ipEdit = (EditText) this.findViewById(R.id.edtIP);
        timeoutEdit = (EditText) this.findViewById(R.id.edtTimeout);
        portText = (TextView) this.findViewById(R.id.tvPort);

        BackgroundStyler.getInstance().setBackground(this, titleLayout, "img_system_settings_red.png", null, null);
        BackgroundStyler.getInstance().setBackground(this, bodyLayout, "img_system_settings_white.png", null, null);
        BackgroundStyler.getInstance().setBackground(this, completeButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");
        BackgroundStyler.getInstance().setBackground(this, cancelButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");
        BackgroundStyler.getInstance().setBackground(this, connectTestButton, "xml_btn_red.xml", "img_but_addorder_normal.png", "img_btn_addorder_pressed.png");

        ipEdit.setText(appConfig.getServerIp());
        // Puts the cursor after the prefilled IP so typing continues at its end.
        ipEdit.setSelection(ipEdit.getText().toString().length());
        timeoutEdit.setText(String.valueOf(appConfig.getTimeout()));

        // An empty saved port list shows a hint that entering an IP fills it in automatically.
        if (appConfig.getServerPorts().equals("")) {
            portText.setText("输入IP地址自动获取");
        } else {
            portText.setText(appConfig.getServerPorts());
        }

        cancelButton.setOnClickListener(new CancelClickListener(this));
        completeButton.setOnClickListener(new CompleteClickListener(this));
        connectTestButton.setOnClickListener(new ConnectTestClickListener(this));

        ipEdit.addTextChangedListener(new IpTextWatcher(this));
    }

    protected final void fetchPortFromServer()
    {
        try {
            // Port 9000 and the path are fixed; only the trimmed IP text varies, so surrounding
            // spaces typed in the field do not reach the URL.
            String httpUrl = "HTTP://" + ipEdit.getText().toString().trim() + ":9000/info.xml";
            String xmlResult = HttpFetcher.fetchText(httpUrl).trim();
            Document xmlDoc = XmlUtils.parse(xmlResult);
            Element root = xmlDoc.getDocumentElement();
            // DOM getAttribute returns an empty string when the root has no port attribute, so
            // port is never null here.
            port = root.getAttribute("port");
            // The result is saved even when empty, which clears any earlier saved ports.
            appConfig.setServerPorts(port);

            if (!port.equals("")) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onConnectSuccess() {
        new MessageTip(this).show(getString(R.string.ConnectSuccess));
    }
}
