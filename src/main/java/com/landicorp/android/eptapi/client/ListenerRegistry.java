package com.landicorp.android.eptapi.client;

import android.annotation.SuppressLint;

import com.landicorp.android.eptapi.callback.ParcelCallback;

import java.util.HashMap;

/**
 * 管理监听器注册及相应关系
 */
public class ListenerRegistry {
    private static int a = 1;
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, ParcelCallback> b = new HashMap<Integer, ParcelCallback>();//用来保存快速取监听器

    //拿取监听器
    public static ParcelCallback get(int id) {
        synchronized (b) {
            return b.get(id);
        }
    }

    //注册监听器并返回其编号
    public static int register(ParcelCallback listener) {
        synchronized (b) {
            if (a == 0) {
                a = 1;
            }
            int id = a;
            b.put(id, listener);
            ++a;
            return id;
        }
    }

    //反注册
    public static ParcelCallback unregister(int id) {
        synchronized (b) {
            return b.remove(id);
        }
    }

    //清除 监听器容器
    public static void clear() {
        synchronized (b) {
            b.clear();
        }
    }
}
