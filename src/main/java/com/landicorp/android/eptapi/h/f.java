package com.landicorp.android.eptapi.h;

import android.annotation.SuppressLint;

import com.landicorp.android.eptapi.callback.a_2;

import java.util.HashMap;

/**
 * 管理监听器注册及相应关系
 */
public class f {
    private static int a = 1;
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, a_2> b = new HashMap<Integer, a_2>();//用来保存快速取监听器

    //拿取监听器
    public static a_2 a(int id) {
        synchronized (b) {
            return b.get(id);
        }
    }

    //注册监听器并返回其编号
    public static int a(a_2 listener) {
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
    public static a_2 b(int id) {
        synchronized (b) {
            return b.remove(id);
        }
    }

    //清除 监听器容器
    public static void a() {
        synchronized (b) {
            b.clear();
        }
    }
}
