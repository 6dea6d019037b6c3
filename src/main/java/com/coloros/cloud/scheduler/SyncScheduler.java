/*
 * Runs module sync requests on a shared pool of three worker threads and tracks each request until
 * it finishes. pushRequest refuses a request whose non-empty module name matches one still
 * tracked, otherwise records it and submits a SyncFutureTask around a SyncWorkCallable. The
 * callable finds the module's SyncAgent and lets it perform the sync, and the task's done hook
 * always passes a SyncResult to finishSync, which untracks the request, hands the result to the
 * dispatcher and notifies listeners. Static paused and cancelled flags, guarded by lock, let
 * pause, resume, cancel and resetState hold or abort manual syncs of core modules.
 */
package com.coloros.cloud.scheduler;

import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.activity.BaseProcessActivity;
import com.coloros.cloud.agent.SyncAgent;
import com.coloros.cloud.agent.SyncAgentManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.policy.SyncPolicyManager;
import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.SelfProtectUtils;

import perf.thread.core.MetricsRecorder;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncScheduler {
    /**
     * Names workers sync Task thread #1, #2 and so on.
     */
    private static final SyncThreadFactory threadFactory = new SyncThreadFactory(null);

    /**
     * Static, so they act on every instance and every worker; they are written only while holding
     * lock, so workers waiting in call see each change together with its notifyAll.
     */
    private static volatile boolean paused;
    private static volatile boolean cancelled;

    /**
     * Three core and three maximum threads with an unbounded queue: at most three syncs run at
     * once and further submissions wait; the zero keep-alive has no effect because no thread is
     * ever above the core count.
     */
    private static final ExecutorService executor = new SchedulerThreadPool(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
    private static Object lock = new Object();
    /**
     * Set by each constructor call, so clearExecuting acts on the most recently built scheduler.
     */
    private static SyncScheduler instance = null;

    private final AppComponent host;
    /**
     * Concurrent queue so worker threads can iterate it while callbacks are added or removed;
     * duplicates are kept, so a callback added twice is notified twice.
     */
    private final ConcurrentLinkedQueue<SyncCallback> listeners;
    /**
     * Requests pushed and not yet finished; pushRequest checks it for duplicates and finishSync
     * uses its emptiness to end self-protection.
     */
    private final ConcurrentLinkedQueue<SyncRequest> executingRequests;
    private SyncResultProcessHandler dispatcher;

    /**
     * 构造方法
     *
     * @param app    AppComponent
     * @param policy SyncPolicyManager
     */
    public SyncScheduler(AppComponent app, SyncPolicyManager policy) {
        host = app;
        listeners = new ConcurrentLinkedQueue<>();
        executingRequests = new ConcurrentLinkedQueue<>();
        dispatcher = new SyncResultProcessHandler(((AppComponentImpl) app).getContext(), (AppComponentImpl) app, policy);
        instance = this;
    }

    /**
     * 恢复运行状态
     */
    public void resume() {
        synchronized (lock) {
            paused = false;
            // Wakes workers parked in call; each rechecks paused in its loop before continuing.
            lock.notifyAll();
        }
    }

    /**
     * 暂停运行状态
     */
    public void pause() {
        synchronized (lock) {
            // No notify is needed: this only makes later checks wait, while syncs already past the
            // check or already inside an agent keep running.
            paused = true;
        }
    }

    /**
     * 重置运行状态
     */
    public void resetState() {
        synchronized (lock) {
            paused = false;
            // cancelled stays set until this call, so every manual core-module sync is aborted
            // until then.
            cancelled = false;
            lock.notifyAll();
        }
    }

    /**
     * 取消运行状态
     */
    public void cancel() {
        synchronized (lock) {
            // paused is cleared too so parked workers leave the wait loop, then see cancelled and
            // return localException 15.
            paused = false;
            cancelled = true;
            lock.notifyAll();
        }
    }

    /**
     * 清理运行状态
     */
    public static void clearExecuting() {
        SyncScheduler current = instance;
        if (current != null) {
            // After this, pushRequest accepts requests for modules whose earlier tasks may still
            // be running.
            current.executingRequests.clear();
        }
    }

    /**
     * Returns false only when a tracked request has the same non-empty module; null, an already
     * tracked request and a newly submitted one all return true. Locking on this makes the check
     * and the add one step.
     */
    public boolean pushRequest(SyncRequest request) {
        synchronized (this) {
            if (request == null) {
                LogUtil2.warning("SchedulerExecutor", "push request is null");
                return true;
            }
            // Uses SyncRequest.equals, so an equal request already tracked returns true but is not
            // run a second time.
            if (executingRequests.contains(request)) {
                LogUtil2.info("SchedulerExecutor", "push escape, size:" + executingRequests.size() + " mExecutingSyncRequests contains request:" + request);
                return true;
            }
            Iterator<SyncRequest> runningRequestList = executingRequests.iterator();
            while (runningRequestList.hasNext()) {
                SyncRequest runningRequest = runningRequestList.next();
                String module = runningRequest.getModule();
                // Example: while a request for module A of any sync type is tracked, a new request
                // for A returns false; requests with an empty module never match here.
                if (!TextUtils.isEmpty(module) && module.equals(request.getModule())) {
                    LogUtil2.warning("SchedulerExecutor", "runningRequest:" + module + ",type=" + runningRequest.getSyncType());
                    return false;
                }
            }
            LogUtil2.warning("SchedulerExecutor", "push sccuess request:" + request);
            // Added before submit so finishSync, which may run on a worker right after the task
            // ends, finds and removes it.
            executingRequests.add(request);
            CloudUtils.reportTaskPoolTraverse(((AppComponentImpl) host).getContext(), request.getModule(), request.getSyncType());
            // submit wraps this task in another future that is discarded; results reach finishSync
            // through SyncFutureTask.done, and afterExecute sees the outer future.
            executor.submit(new SyncFutureTask(new SyncWorkCallable(request, this)));
            SelfProtectUtils.getInstance(((AppComponentImpl) host).getContext()).startProtect("type_sync_data");
            return true;
        }
    }

    public void removeListener(SyncCallback callback) {
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    public void addListener(SyncCallback callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    /**
     * Keeps its callable so the completion hook can read the request and call finishSync.
     */
    private static class SyncFutureTask extends FutureTask<SyncResult> {
        private final SyncWorkCallable work;


        public SyncFutureTask(SyncWorkCallable callable) {
            super(callable);
            work = callable;
        }

        /**
         * Runs once the task completes by result, exception or cancellation, on the thread that
         * completed it.
         */
        @Override
        protected void done() {
            SyncResult syncResult = null;
            try {
                syncResult = get();
            } catch (InterruptedException e) {
                LogUtil2.error("SchedulerExecutor", work.request.getModule() + " sync has interrupt");
            } catch (ExecutionException e) {
                LogUtil2.error("SchedulerExecutor", work.request.getModule() + " sync has exception " + e.getCause());
            } catch (CancellationException e) {
                LogUtil2.error("SchedulerExecutor", work.request.getModule() + " sync has canceled");
            } catch (Exception e) {
                LogUtil2.error("SchedulerExecutor", work.request.getModule() + "  exception =" + e.toString());
            } finally {
                LogUtil2.info("SchedulerExecutor", "SyncFutureTask invoke done syncResult=" + syncResult + " mSyncwork=" + work);
                // Every failure, and a null result from call, becomes a SyncResult with
                // localException 16, so finishSync runs for each submitted task.
                if (syncResult == null) {
                    syncResult = new SyncResult();
                    syncResult.localException = 16;
                }
                work.finishSync(syncResult);
            }
        }
    }

    private static class SyncThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        SyncThreadFactory(SchedulerThreadPool schedulerthreadpool) {
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "sync Task thread #" + threadCount.getAndIncrement());
        }
    }

    private static class SyncWorkCallable implements Callable<SyncResult> {
        private final SyncRequest request;
        /**
         * Soft reference, so call and finishSync must handle the scheduler having been reclaimed.
         */
        private final SoftReference<SyncScheduler> executorRef;

        public SyncWorkCallable(SyncRequest request, SyncScheduler syncexecutor) {
            this.request = request;
            executorRef = new SoftReference<>(syncexecutor);
        }

        @Override
        public SyncResult call() throws Exception {
            MetricsRecorder.getInstance().setThreadMode(2);
            LogUtil2.info(BaseProcessActivity.TAG, "new call");
            SyncScheduler executor = executorRef.get();
            if (executor == null) {
                LogUtil2.warning("SchedulerExecutor", "sync work call, but executor is null.");
                return null;
            }
            String moduleName = request.getModule();
            // An empty module name ends the sync with localException 14 before any agent lookup.
            if (TextUtils.isEmpty(moduleName)) {
                LogUtil2.warning("SchedulerExecutor", "sync work call, but moduleName is empty.");
                SyncResult result = new SyncResult();
                result.reset();
                result.localException = 14;
                return result;
            }
            SyncAgentManager agentManager = ((AppComponentImpl) executor.host).getAgentManager();
            SyncAgent agent = null;
            if (agentManager != null) {
                agent = agentManager.getAgent(moduleName);
            }
            // With no agent manager or no agent for the module, the result carries localException
            // 20 instead.
            if (agent != null) {
                int syncType = request.getSyncType();
                int requiredNetworkType = request.getNetworkType();
                int requestSource = request.getRequestSource();
                // Copies the request's type, network type, source and extra flags into the bundle
                // the agent reads.
                Bundle bundle = new Bundle();
                bundle.putInt("SYNC_TYPE", syncType);
                bundle.putInt("REQUIRED_NETWORK_TYPE", requiredNetworkType);
                bundle.putInt("REQUEST_SOURCE", requestSource);
                bundle.putInt("INDICATOR", request.getExtraFlags());
                LogUtil2.info("SchedulerExecutor", "requestSource=" + requestSource);
                SyncResult result = new SyncResult();
                result.reset();
                // A network mismatch ends the sync early with networkException 8, or 6 when no
                // network is connected at all; listeners are not told and the pause check is
                // skipped.
                if (com.android.ex.chips.util.CloudUtils.isNetworkTypeMismatch(((AppComponentImpl) executor.host).getContext(), request.getNetworkType())) {
                    result.networkException = 8;
                    if (!com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(((AppComponentImpl) executor.host).getContext())) {
                        result.networkException = 6;
                    }
                    return result;
                }
                if (SyncConfigManager.isCoreModule(moduleName)) {
                    // manual core-module syncs block here while the scheduler is paused
                    synchronized (lock) {
                        // A loop so the condition is rechecked after every wakeup; wait releases
                        // lock so resume and cancel can take it, and while parked the worker
                        // occupies one of the three pool threads.
                        while (paused && request.isManualSource()) {
                            LogUtil2.warning("SchedulerExecutor", moduleName + " is pause now.");
                            // An interrupt here escapes call, and done turns it into
                            // localException 16.
                            lock.wait();
                        }
                    }
                    synchronized (lock) {
                        // Checked after the pause loop so a cancel that wakes parked workers
                        // aborts them; non-manual requests ignore both flags.
                        if (cancelled && request.isManualSource()) {
                            result.localException = 15;
                            LogUtil2.warning("SchedulerExecutor", moduleName + " is cancel now.");
                            return result;
                        }
                    }
                }
                // Listeners hear onSyncRequest on the worker thread before the agent starts.
                Iterator<SyncCallback> it = executor.listeners.iterator();
                while (it.hasNext()) {
                    SyncCallback syncCallback = it.next();
                    syncCallback.onSyncRequest(request);
                }
                CloudUtils.reportTaskExecute(((AppComponentImpl) executor.host).getContext(), moduleName, syncType);
                // The agent fills result in place and also receives the live listener queue.
                agent.onPerformSync(bundle, result, executor.listeners);
                return result;
            }
            SyncResult result = new SyncResult();
            result.reset();
            result.localException = 20;
            return result;
        }

        /**
         * Runs on the thread that completed the task; it untracks the request, prunes related
         * requests after a non-empty result, dispatches the result, then notifies listeners.
         */
        private void finishSync(SyncResult result) {
            SoftReference<SyncScheduler> softreference = executorRef;
            if (softreference != null) {
                SyncScheduler executor = softreference.get();
                LogUtil2.info("SchedulerExecutor", "executor=" + executor);
                if (executor != null) {
                    SyncAgentManager agentManager = ((AppComponentImpl) executor.host).getAgentManager();
                    // Only for an empty result, which the log below reports as the success flag,
                    // does the agent also run performSyncFiles.
                    if (result.isEmpty() && agentManager != null) {
                        SyncAgent agent = agentManager.getAgent(request.getModule());
                        if (agent != null) {
                            agent.performSyncFiles();
                        }
                    }
                    LogUtil2.warning(BaseProcessActivity.TAG, "done sucess:" + result.isEmpty());
                    SyncScheduler executor1 = softreference.get();
                    if (executor1 != null) {
                        if (request != null) {
                            // Untracking frees the module for the next pushRequest.
                            executor1.executingRequests.remove(request);
                            Iterator<SyncRequest> it = executor1.executingRequests.iterator();
                            // A non-empty result also untracks other requests with source 131072:
                            // for a basic module, every tracked basic-module request with that
                            // source; otherwise only tracked requests with the same module and
                            // source. Their tasks keep running.
                            if (!result.isEmpty()) {
                                if (SyncConfigManager.isBasicModule(request.getModule())) {
                                    while (it.hasNext()) {
                                        SyncRequest requestTemp = it.next();
                                        if (SyncConfigManager.isBasicModule(requestTemp.getModule())) {
                                            int requestSourceTemp = requestTemp.getRequestSource();
                                            if (131072 == requestSourceTemp) {
                                                it.remove();
                                            }
                                        }
                                    }
                                } else {
                                    while (it.hasNext()) {
                                        SyncRequest requestTemp = it.next();
                                        int requestSourceTemp = requestTemp.getRequestSource();
                                        String requestModuleTemp = requestTemp.getModule();
                                        if (requestSourceTemp == request.getRequestSource() && TextUtils.equals(requestModuleTemp, request.getModule())) {
                                            int source = requestTemp.getRequestSource();
                                            if (131072 == source) {
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            }
                            LogUtil2.warning("SchedulerExecutor", "mExecutingSyncRequests.remove() mSyncRequest = " + request);
                        }
                        if (executor1.dispatcher != null) {
                            // The dispatcher sees the result before listeners do; a non-empty
                            // result with extra flags 171 also starts the automatic contact sync.
                            executor1.dispatcher.handleSyncResult(request, result);
                            if (!result.isEmpty() && request.getExtraFlags() == 171) {
                                SyncStateInfoManager.getInstance(AppComponentImpl.getInstance()).startAutoContactSync();
                            }
                        }
                        for (SyncCallback callback : executor1.listeners) {
                            callback.onSyncResult(request, result);
                        }
                    }
                    // Self-protection ends only when nothing is tracked, so with several
                    // concurrent syncs only the last to finish removes it.
                    if (executor.executingRequests.size() == 0) {
                        SelfProtectUtils.getInstance(((AppComponentImpl) executor.host).getContext()).removeProtect("type_sync_data");
                    }
                } else {
                    LogUtil2.warning("SchedulerExecutor", "done(), executor is null");
                }
            }
        }
    }
}
