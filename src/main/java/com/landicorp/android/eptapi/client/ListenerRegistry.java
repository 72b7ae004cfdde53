/*
 * Process-wide table from integer ids to ParcelCallbacks, so a callback can be passed around as an
 * int and looked up later; every access locks the shared map.
 */
package com.landicorp.android.eptapi.client;

import android.annotation.SuppressLint;

import com.landicorp.android.eptapi.callback.ParcelCallback;

import java.util.HashMap;

/**
 * 管理监听器注册及相应关系
 */
public class ListenerRegistry {
    private static int nextId = 1;
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, ParcelCallback> listeners = new HashMap<Integer, ParcelCallback>();//用来保存快速取监听器

    //拿取监听器
    public static ParcelCallback get(int id) {
        synchronized (listeners) {
            return listeners.get(id);
        }
    }

    //注册监听器并返回其编号
    public static int register(ParcelCallback listener) {
        synchronized (listeners) {
            // Past Integer.MAX_VALUE the counter wraps to MIN_VALUE and climbs through the
            // negatives; on reaching 0 it resets to 1, so 0 is never issued.
            if (nextId == 0) {
                nextId = 1;
            }
            int id = nextId;
            listeners.put(id, listener);
            ++nextId;
            return id;
        }
    }

    //反注册
    public static ParcelCallback unregister(int id) {
        synchronized (listeners) {
            return listeners.remove(id);
        }
    }

    //清除 监听器容器
    public static void clear() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
