/*
 * Reuses DownloadInfo snapshots. obtain takes an object from the queue and overwrites it with
 * copyFrom, or builds a new one when the queue is empty, and recycle hands the object back.
 */
package app.download.core;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadInfoPool extends DownloadInfo {

    private static ConcurrentLinkedQueue<DownloadInfoPool> pool = new ConcurrentLinkedQueue<DownloadInfoPool>();

    DownloadInfoPool(DownloadInfo data) {
        super(data);
    }

    public static synchronized void recycle(DownloadInfoPool info){
        // A returned object is kept only while the queue holds ten or fewer, so the pool holds at
        // most eleven and the rest are dropped.
        if(pool.size() > 10){

        } else {
            pool.add(info);
        }
    }

    public static synchronized DownloadInfoPool obtain(DownloadInfo data){
        DownloadInfoPool info = pool.poll();
        if(info == null){
            info = new DownloadInfoPool(data);
        } else {
            info.copyFrom(data);
        }
        return info;
    }


}
