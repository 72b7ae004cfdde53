package com.pelribex.server.mobilephone.crm.controller;

import android.content.Context;

import com.pelribex.AppSettings;

/**
 * The CRM settings screen's controller: it keeps the screen's context, settings and listener.
 * The screen makes one and calls nothing else on it.
 */
public class CrmController {

    public interface CrmControllerListener {
    }

    private final Context context;
    private final AppSettings settings;
    private final CrmControllerListener listener;

    public CrmController(Context context, AppSettings settings, CrmControllerListener listener) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
    }
}
