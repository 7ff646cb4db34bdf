/*
 * Runs downloads on a background executor, with at most one DownloadTask per url. Each task's
 * progress is relayed on the main thread to the StatusListeners registered for that url. The tasks
 * and listeners maps are shared between download threads and the main thread and are touched only
 * while holding this manager's monitor. A task reports through its TaskListener on its own thread.
 * Every report goes through dispatch, which takes a pooled copy of the info and posts it to the
 * main handler.
 */
package app.download.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.download.callback.AutoInstallCallback;
import app.download.callback.StatusListener;
import app.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理
 * 1. 在后台线程池里执行 DownloadTask, 同一个url只有一个任务, 再次下载同一url时加入正在进行的任务
 * 2. 把任务的每次状态变化在主线程转发给这个url注册的 StatusListener
 * 3. DownloadOptions.authority 不为空时, 它是 FileProvider 的 authority, 下载完成后自动安装apk
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile DownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** url -> 正在进行的任务 */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /** url -> 监听 */
    private final Map<String, List<StatusListener>> listeners = new HashMap<>();

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }

    private DownloadManager(Context context) {
        Context app = context.getApplicationContext();
        // The application context is kept so the singleton holds no caller activity. The passed
        // context is used only if getApplicationContext returns null.
        this.context = app != null ? app : context;
    }

    /**
     * 开始下载, 同一url正在下载时只加入监听
     */
    public void download(DownloadOptions options, StatusListener listener) {
        final String url = options.url;
        DownloadTask running;
        DownloadTask task = null;
        // Lookup and creation happen under one lock, so two callers for the same url cannot both
        // create a task.
        synchronized (this) {
            if (listener != null) {
                addListener(url, listener);
            }
            if (!TextUtils.isEmpty(options.authority)) {
                // A new AutoInstallCallback is built on every call. addListener drops it only if
                // AutoInstallCallback.equals treats it as equal to one already registered.
                addListener(url, new AutoInstallCallback(context, url, options.authority));
            }
            running = tasks.get(url);
            if (running == null) {
                TaskListener taskListener = new TaskListener(url);
                task = new DownloadTask(context, options, taskListener);
                // The listener needs the task for onStart and removeTask, so the link is set after
                // both exist.
                taskListener.task = task;
                tasks.put(url, task);
            }
        }
        if (running != null) {
            // 已经在下载, 把当前进度发给监听
            if (options.verbose) {
                Log.d(TAG, "join running task " + url);
            }
            // dispatch posts to every listener of the url, so existing listeners also receive the
            // current state again.
            dispatch(url, running.info);
            return;
        }
        final DownloadTask newTask = task;
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    newTask.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "download crashed " + url, e);
                    newTask.info.setStatus(DownloadStaus.FAIL).setMessage("下载失败：" + e);
                    newTask.listener.onFinished(newTask.info);
                } finally {
                    // For example, if task A is removed in onFinished and a new download starts
                    // task B, A's finally leaves B in place, because removeTask compares
                    // instances.
                    removeTask(url, newTask);
                }
            }
        });
    }

    /**
     * 移除监听(所有url)
     */
    public void removeListener(StatusListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            for (List<StatusListener> list : listeners.values()) {
                // Emptied lists stay in the map until a finished dispatch for that url removes
                // them.
                list.remove(listener);
            }
        }
    }

    /** 加入监听, 已存在(equals)则忽略 */
    private void addListener(String url, StatusListener listener) {
        // Callers must already hold the monitor.
        List<StatusListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        if (list.contains(listener)) {
            return;
        }
        list.add(listener);
    }

    private synchronized void removeTask(String url, DownloadTask task) {
        if (tasks.get(url) == task) {
            tasks.remove(url);
        }
    }

    /** 复制一份当前信息, 在主线程发给这个url的监听 */
    private void dispatch(final String url, DownloadInfo info) {
        // The task keeps changing info on its own thread, so listeners get a snapshot. The
        // snapshot is recycled after they run, so they must not keep it.
        final DownloadInfoPool copy = DownloadInfoPool.obtain(info);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<StatusListener> targets;
                synchronized (DownloadManager.this) {
                    List<StatusListener> list = listeners.get(url);
                    // Listeners are called on a copied list, so they can register or remove
                    // listeners during the callback.
                    targets = list == null ? new ArrayList<StatusListener>() : new ArrayList<>(list);
                }
                for (StatusListener listener : targets) {
                    listener.onStatusChanged(copy);
                }
                if (copy.status.isFinished()) {
                    // 任务结束且没有新任务, 清掉这个url的监听
                    synchronized (DownloadManager.this) {
                        // If download started a new task for this url after the finish, its
                        // listeners are kept.
                        if (!tasks.containsKey(url)) {
                            listeners.remove(url);
                        }
                    }
                }
                DownloadInfoPool.recycle(copy);
            }
        });
    }

    /** 任务回调(下载线程), 转发到主线程 */
    private class TaskListener implements Listener {
        private final String url;
        private DownloadTask task;

        TaskListener(String url) {
            this.url = url;
        }

        @Override
        public void onStart() {
            dispatch(url, task.info);
        }

        @Override
        public void onUpdate(DownloadInfo info) {
            dispatch(url, info);
        }

        @Override
        public void onFinished(DownloadInfo info) {
            // FAIL_WAIT_TRY is not finished, so the task stays registered and new calls join it
            // instead of starting another.
            if (info.status.isFinished()) {
                removeTask(url, task);
            }
            dispatch(url, info);
        }
    }

    /**
     * DownloadTask 的回调, 在下载线程调用
     */
    public interface Listener {
        void onStart();

        void onUpdate(DownloadInfo info);

        void onFinished(DownloadInfo info);
    }
}
