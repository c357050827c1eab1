/*
 * Runs six background worker threads, one per request kind, each kept in a static field so any
 * caller can reach it without binding to the service. Each kind has an initial method that creates
 * and starts its worker when none exists, or replaces it once it has terminated. Each kind also
 * has a queue method that makes sure the worker is alive, hands it the string parameters, adds the
 * sequence number to that worker class's static queue and then notifies the worker's monitor. The
 * Android lifecycle callbacks only write log lines.
 */
package com.melnorix.bsitaiwan.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Resident.GetCategoriesResident;
import com.melnorix.bsitaiwan.Resident.GetNewsContentResident;
import com.melnorix.bsitaiwan.Resident.GetNewsResident;
import com.melnorix.bsitaiwan.Resident.GetOthersResident;
import com.melnorix.bsitaiwan.Resident.PostReqIdResident;
import com.melnorix.bsitaiwan.Resident.SearchResident;

public class BSIService extends Service {

    /**
     * Simple class name, used as the prefix of the lifecycle log lines.
     */
    String name = BSIService.class.getSimpleName();

    public BSIService() {
    }

    /**
     * Resident [獲取所有categories的data]
     */
    private static GetCategoriesResident getCategoriesResident;
    /**
     * A Java thread cannot be started twice, so a TERMINATED worker is replaced by a fresh
     * instance rather than restarted, while a worker that is new, running or waiting is left
     * alone. Any exception, including InterruptedException from join, is logged and swallowed, so
     * the caller carries on with whatever the field then holds.
     */
    public static void initialGetCategoriesResident() {
        try {
            if(getCategoriesResident == null) {
                getCategoriesResident = new GetCategoriesResident();
                T.startThread(getCategoriesResident, 1);
            } else if (getCategoriesResident.getState() == Thread.State.TERMINATED) {
                // join on a thread already in TERMINATED returns at once, so this does not block
                // the caller.
                getCategoriesResident.join();
                getCategoriesResident = new GetCategoriesResident();
                T.startThread(getCategoriesResident, 1);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * The steps run in this order: the worker must exist before setParameter and notify are called
     * through the field, and the sequence number is queued before the notify so a woken worker
     * already has it. The parameters go onto the instance, but the sequence number goes through
     * the class's static enQueue.
     */
    public static void queueGetCategoriesResident(Long seqNo, String... para) {
        initialGetCategoriesResident();
        getCategoriesResident.setParameter(para);
        GetCategoriesResident.enQueue(seqNo);
        // Object.notify throws IllegalMonitorStateException unless the caller holds that object's
        // monitor, hence the synchronized block; it wakes at most one thread waiting on the worker
        // object.
        synchronized (getCategoriesResident) {
            getCategoriesResident.notify();
        }
    }

    /**
     * Resident [GetOthersResident]
     */
    private static GetOthersResident getOthersResident;
    /**
     * Same create-or-replace rule as initialGetCategoriesResident, applied to the
     * GetOthersResident worker.
     */
    public static void initialGetOthersResident() {
        try {
            if(getOthersResident == null) {
                getOthersResident = new GetOthersResident();
                T.startThread(getOthersResident, 1);
            } else if (getOthersResident.getState() == Thread.State.TERMINATED) {
                getOthersResident.join();
                getOthersResident = new GetOthersResident();
                T.startThread(getOthersResident, 1);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Same init, parameter, enqueue and notify order as queueGetCategoriesResident.
     */
    public static void queueGetOthersResident(Long seqNo, String... para) {
        initialGetOthersResident();
        getOthersResident.setParameter(para);
        GetOthersResident.enQueue(seqNo);
        synchronized (getOthersResident) {
            getOthersResident.notify();
        }
    }

    /**
     * Resident [GetNewsResident]
     */
    private static GetNewsResident getNewsResident;
    public static void initialGetNewsResident() {
        try {
            if(getNewsResident == null) {
                getNewsResident = new GetNewsResident();
                T.startThread(getNewsResident, 1);
            } else if (getNewsResident.getState() == Thread.State.TERMINATED) {
                getNewsResident.join();
                getNewsResident = new GetNewsResident();
                T.startThread(getNewsResident, 1);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public static void queueGetNewsResident(Long seqNo, String... para) {
        initialGetNewsResident();
        getNewsResident.setParameter(para);
        GetNewsResident.enQueue(seqNo);
        synchronized (getNewsResident) {
            getNewsResident.notify();
        }
    }

    /**
     * Resident [SearchResident]
     */
    private static SearchResident searchResident;
    /**
     * Same create-or-replace rule, for the search worker.
     */
    public static void initialSearchResident() {
        try {
            if(searchResident == null) {
                searchResident = new SearchResident();
                T.startThread(searchResident, 1);
            } else if (searchResident.getState() == Thread.State.TERMINATED) {
                searchResident.join();
                searchResident = new SearchResident();
                T.startThread(searchResident, 1);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public static void queueSearchResident(Long seqNo, String... para) {
        initialSearchResident();
        searchResident.setParameter(para);
        SearchResident.enQueue(seqNo);
        synchronized (searchResident) {
            searchResident.notify();
        }
    }

    /**
     * Resident [PostReqIdResident]
     */
    private static PostReqIdResident postReqIdResident;
    public static void initialPostReqIdResident() {
        try {
            if(postReqIdResident == null) {
                postReqIdResident = new PostReqIdResident();
                T.startThread(postReqIdResident, 1);
            } else if (postReqIdResident.getState() == Thread.State.TERMINATED) {
                postReqIdResident.join();
                postReqIdResident = new PostReqIdResident();
                T.startThread(postReqIdResident, 1);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Same sequence as the other queue methods: init, set parameters, enqueue, then notify under
     * the worker's monitor.
     */
    public static void queuePostReqIdResident(Long seqNo, String... para) {
        initialPostReqIdResident();
        postReqIdResident.setParameter(para);
        PostReqIdResident.enQueue(seqNo);
        synchronized (postReqIdResident) {
            postReqIdResident.notify();
        }
    }

    /**
     * Resident [GetNewsContentResident]
     */
    private static GetNewsContentResident getNewsContentResident;
    /**
     * Same create-or-replace rule, for the news content worker; its queue method below follows the
     * same order.
     */
    public static void initialGetNewsContentResident() {
        try {
            if(getNewsContentResident == null) {
                getNewsContentResident = new GetNewsContentResident();
                T.startThread(getNewsContentResident, 1);
            } else if (getNewsContentResident.getState() == Thread.State.TERMINATED) {
                getNewsContentResident.join();
                getNewsContentResident = new GetNewsContentResident();
                T.startThread(getNewsContentResident, 1);
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public static void queueGetNewsContentResident(Long seqNo, String... para) {
        initialGetNewsContentResident();
        getNewsContentResident.setParameter(para);
        GetNewsContentResident.enQueue(seqNo);
        synchronized (getNewsContentResident) {
            getNewsContentResident.notify();
        }
    }

    /**
     * Service Functions
     */

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder gives clients nothing to bind to, so the workers are reached through the
        // static methods instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            L.d(name + " onCreate");
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            L.d(name + " onStart");
        } catch (Exception e) {
            L.e(e);
        }
        // START_STICKY asks the system to recreate the service after it is killed and call this
        // again, possibly with a null intent; the intent is never read here, so that case needs no
        // handling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Nothing here stops the workers or clears their static fields, so the threads are not
            // tied to this service's lifetime.
            L.d(name + " onDestroy");
        } catch (Exception e) {
            L.e(e);
        }
    }
}
