/*
 * Filters push events and passes the ones worth keeping to WriteLogIntentService as
 * "[Push]--[tag]msg" entries, while every call is still echoed to AppLog. One shared instance
 * remembers the last close tag and message. Repeated identical closes, and events between a close
 * and the next open, are therefore not written.
 */
package com.pelribex.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelribex.service.WriteLogIntentService;
import com.pelribex.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送模块的日志记录
 *
 */
public class PushLogger {

    private SimpleDateFormat dateFormat;
    /**
     * Both stay empty until an onClose arrives, and only onOpen sets them back to empty.
     */
    private String lastTag, lastName;

    private List<Object> entries;

    private static PushLogger instance;

    private PushLogger() {
        lastTag = "";
        lastName = "";
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss:mm");
        entries = new ArrayList<>();
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object, so every
     * caller shares lastTag and lastName.
     */
    public static PushLogger getInstance() {
        if (instance == null) {
            instance = new PushLogger();
        }
        return instance;
    }

    public void log(Context context, String tag, String msg) {
        AppLog.log("PushLogger", "tag=" + tag + ",msg=" + msg);
        AppLog.log("PushLogger", "tempLogTag=" + lastTag + ",tempLogName=" + lastName);
        // Example: onClose "A" is written and "A" remembered; a second onClose "A" is dropped;
        // onClose "B" is written; onMessage is then dropped; onOpen is written and clears the
        // state, so every tag is written again until the next onClose.
        boolean doLog = true;
        if (TextUtils.isEmpty(lastTag)) {
            if ("onClose".equals(tag)) {
                lastTag = tag;
                lastName = msg;
            }
        } else {
            if ("onClose".equals(tag)) {
                lastTag = tag;
                if (lastName.equals(msg)) {
                    doLog = false;
                } else {
                    lastName = msg;
                }
            } else if ("onOpen".equals(tag)) {
                lastTag = "";
                lastName = "";
            } else {
                doLog = false;
            }
        }
        if (doLog) {
            startLogService(context, tag, msg);
        }
    }

    private void startLogService(Context context, String tag, String msg) {
        Intent intent = new Intent(context, WriteLogIntentService.class);
        intent.putExtra("msg", "[Push]--[" + tag + "]" + msg);
        context.startService(intent);
    }

}
