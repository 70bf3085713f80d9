/*
 * The thread starts inside its constructor, so callers can take its Looper without calling start.
 */
package com.cyrovel.video.utils;

import android.os.HandlerThread;

/**
 * 以给定名称启动的后台消息队列线程
 */
public class DispatchQueue extends HandlerThread {

    public DispatchQueue(final String threadName) {
        super(threadName);
        start();
    }
}
