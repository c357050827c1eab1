/*
 * Background worker that makes one request-id post call for each queued key. Keys go into a static
 * queue shared by every instance through enQueue. The thread sleeps on its own monitor while the
 * queue is empty, then drains it, building a new PostReqIdApi for each key with the single
 * parameter array last set by setParameter. Only the number of keys matters, not their values.
 */
package com.melnorix.bsitaiwan.Resident;

import com.melnorix.bsitaiwan.Api.PostReqIdApi;
import com.melnorix.bsitaiwan.Global.L;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PostReqIdResident extends Thread {

    public static ConcurrentLinkedQueue<Long> queue = new ConcurrentLinkedQueue<>();

    private Object[] parameters = null;
    Long   apiTime = 0l;
    public boolean isAppOnResume = false ;

    @Override
    public void run() {
        try {
            while (true) {
                try {
                    // Sleep until something has been queued
                    synchronized (this) {
                        // wait ends only on notify or notifyAll on this thread object, or
                        // spuriously, so emptiness is tested again each time.
                        while(queue.isEmpty())
                            wait();
                    }

                    // One call per key removed; a failing call is logged and the remaining keys
                    // still run.
                    while(deQueue()!=null) {
                        try {
                            apiTime = System.currentTimeMillis();
                            L.d("開始呼叫API");
                            PostReqIdApi api = new PostReqIdApi();
                            api.createParameter(0, null, parameters);
                            api.callApi();
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }
                } catch (Exception e) {
                    L.e(e);
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
    }

    public static void enQueue(Long key) {
        try {
            queue.add(key);
        }catch (Exception e){
            L.e(e);
        }
    }

    public static void clearQueue(){
        synchronized (queue){
            queue.clear();
        }
    }

    private Long deQueue() {
        try {
            if (queue.isEmpty()) {
                return null;
            }
            return queue.poll();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    public void setParameter(Object... parameters){
        // Overwrites the one shared array, so if it is set twice before two queued keys run, both
        // calls get the second array.
        this.parameters = parameters;
    }
}
