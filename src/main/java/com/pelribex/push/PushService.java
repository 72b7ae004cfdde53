/*
 * Runs the push client as an Android service. Each bind or start intent carries the server url and
 * the equipment id and description; it tears down any earlier connection and voice player and
 * builds new ones. When PushConnection reports the socket open, the service registers the
 * equipment. Each payment push is acknowledged first, then spoken with a vibration when its point
 * code is in the local selection table. Clients reach the instance through PushBinder and end the
 * session with closeConnection.
 */
package com.pelribex.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.pelribex.push.bean.PushReceiveBean;
import com.pelribex.push.net.MessageCodec;
import com.pelribex.push.net.PushConnection;
import com.pelribex.push.voice.TtsVoicePlayer;
import com.pelribex.utils.AppLog;

public class PushService extends Service implements PushConnection.ConnectionCallback, MessageCodec.MessageListener {
    private PushConnection connection;
    private final String tag = "PushService";
    private ServiceCloseListener closeListener;
    private SpeechHelper speechHelper;
    private TtsVoicePlayer speechPlayer;
    private Vibrator vibrator;

    /**
     * These come from the extras "url", "equID" and "equDesp", and are null when an extra is
     * absent.
     */
    private String url;
    private String equId;
    private String equDescription;

    @Override
    public IBinder onBind(Intent t) {
        AppLog.log(tag, "onBind");
        initFromIntent(t);
        return new PushBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.log(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.log(tag, "onStartCommand");
        // Android may deliver a null intent when it restarts the service; the current connection
        // is then left as it is.
        if (intent != null) {
            initFromIntent(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initFromIntent(Intent t) {
        url = t.getStringExtra("url");
        equId = t.getStringExtra("equID");
        equDescription = t.getStringExtra("equDesp");
        // running is cleared before disconnecting, so the close that follows queues no reconnect
        // and the old poller thread leaves its loop.
        if (connection != null) {
            connection.setRunning(false);
            connection.disconnect();
        }
        if (speechPlayer != null) {
            speechPlayer.release();
        }
        // All helpers are rebuilt together. The new Handler binds to the calling thread, which is
        // the main thread for lifecycle callbacks, so reconnect tasks run there.
        speechHelper = new SpeechHelper();
        speechPlayer = new TtsVoicePlayer(PushService.this);
        connection = new PushConnection(PushService.this, new Handler(), PushService.this);
        connection.setServerUrl(url);
        connection.setMessageListener(this);
        connection.start();
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
    }

    public class PushBinder extends Binder {
        public PushService getService() {
            return PushService.this;
        }
    }

    public void setCloseListener(ServiceCloseListener listener) {
        closeListener = listener;
    }

    public void closeConnection() {
        AppLog.log(tag, "closeConnection");

        if (connection != null) {
            // The close is logged here because running is cleared next, and PushConnection.onClose
            // will then skip its own close logging.
            PushLogger.getInstance().log(this,"onClose", "CloseFrame.NORMAL");
            connection.setRunning(false);
            connection.disconnect();
        }
        if (speechPlayer != null) {
            speechPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        AppLog.log(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        AppLog.log(tag, "finalize");
        // The connection is stopped and the listener told only when a close listener has been set.
        if (closeListener != null) {
            connection.stop();
            closeListener.onClosed();
        }
        super.finalize();
    }

    @Override
    public void onLowMemory() {
        AppLog.log(tag, "onLowMemory");
        super.onLowMemory();
    }

    /*******************************************
     ************* ConnectionCallback *************
     *******************************************/

    @Override
    public void onConnected() {
        AppLog.log(tag, "[onConnectSuccess]");
        // Registration is sent on every successful open, reconnects included.
        connection.register(equId, equDescription);
    }

    /*******************************************
     ************* MessageListener *************
     *******************************************/

    @Override
    public void onRegistError(String msg) {
        AppLog.log(tag, "[onRegistError]" + msg);
    }

    @Override
    public void onRegistSuccess() {
        AppLog.log(tag, "[onRegistSuccess]");
    }

    @Override
    public void onReceivePush(PushReceiveBean bean) {
        // The receipt goes out before the point check, so pushes for unselected points are still
        // acknowledged but stay silent.
        AppLog.log(tag, "[onReceivePush]");
        // 接收回执
        connection.acknowledgeReceive(bean.getPushActionID());
        // 接收消息
        if (speechHelper.isPointRegistered(bean.getPointCode())) {
            String speechText = speechHelper.buildSpeechText(bean);
            if (speechText != null) {
                AppLog.log(tag, "[onReceivePush] " + speechText);
                speechPlayer.speak(speechText);
                // Vibrates for 1500 ms along with the speech, and only when buildSpeechText
                // returned text.
                vibrator.vibrate(1500);
            } else {
                AppLog.log(tag, "[onReceivePush] handle speak message error");
            }
        }
    }

    @Override
    public void onReceivePushError(String msg) {
        AppLog.log(tag, "[onReceivePushError]" + msg);
    }

    @Override
    public void onUnknownMessage(String msg) {
        AppLog.log(tag, "[onUnkonwMessage]" + msg);
    }


}
