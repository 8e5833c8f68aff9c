/*
 * Wraps one process-wide Volley RequestQueue, built lazily from the application context. add is
 * synchronized, so concurrent callers all enqueue through the same queue.
 */
package com.fenrorio.sdkui.ui.api.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

class VolleyQueue {
    private static volatile VolleyQueue instance;
    private Context context;
    private RequestQueue queue;

    public static VolleyQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleyQueue.class) {
                if (instance == null) {
                    instance = new VolleyQueue(context);
                }
            }
        }

        return instance;
    }

    /**
     * getQueue is called here, so the queue already exists once getInstance returns.
     */
    private VolleyQueue(Context context) {
        this.context = context.getApplicationContext();
        this.queue = getQueue();
    }

    private RequestQueue getQueue() {
        if (queue == null) {
            synchronized (VolleyQueue.class) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }

        return queue;
    }

    /**
     * This locks the instance, while creating the queue locks the class object.
     */
    synchronized <T> void add(Request<T> req) {
        getQueue().add(req);
    }
}
