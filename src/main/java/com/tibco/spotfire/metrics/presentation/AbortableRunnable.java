/*
 * Runs a subclass's onRun once per call to run(), logging when it starts and whether it ended
 * normally or was cancelled, then always reports the outcome through onStop. Cancellation is
 * cooperative: another thread calls stop(), and onRun notices at its own checkpoints by calling
 * cancelTaskIfStopped(), which throws a CancellationException that run() catches and records. Both
 * flags are volatile so a stop from another thread is seen by the running task.
 */
package com.tibco.spotfire.metrics.presentation;

import com.tibco.spotfire.metrics.util.Log;

import java.util.concurrent.CancellationException;

public abstract class AbortableRunnable implements Runnable {
        private volatile boolean mIsStopped = false;
        private volatile boolean mCanceled = false;
        private volatile Log mLog = null;
        private volatile String mTaskName = null;

        public AbortableRunnable(String taskName, Log logger) {
            mTaskName = taskName;
            mLog = logger;
        }

        @Override
        public void run() {
            // Both flags are reset first so the same instance can be run again after an earlier
            // stop or cancel.
            setCanceled(false);
            setStopped(false);
            // stop() at the end of the body sets the flag, so once entered the body executes
            // exactly once per run() call.
            while (!mIsStopped) {
                try {
                    if (mLog != null) {
                        mLog.info(getClass(), String.format("** %1$s: runnable task was started.", mTaskName));
                    }
                    onRun();
                }
                catch(CancellationException e) {
                    setCanceled(true);
                    if (mLog != null) {
                        mLog.info(getClass(), String.format("** %1$s: runnable task was cancelled.", mTaskName));
                    }
                }
                if (!isCanceled()) {
                    if (mLog != null) {
                        mLog.info(getClass(), String.format("** %1$s: runnable task ended normally.", mTaskName));
                    }
                }
                stop();
            }
            //here also if canceled.
            onStop(isCanceled());
        }

        public abstract void onRun();
        public abstract void onStop(boolean wasAborted);

        public boolean isStopped() {return mIsStopped;}
        private void setStopped(boolean stop) {
            if (mIsStopped != stop)
                mIsStopped = stop;
        }

        private boolean isCanceled() {return mCanceled;}
        private void setCanceled(boolean canceled) {mCanceled = canceled;}

        public void stop() {setStopped(true);}

        public String getTaskName() {return mTaskName;}

        /**
         * When called from inside onRun after stop(), the exception unwinds to run(), which marks
         * the task cancelled and passes true to onStop.
         */
        public void cancelTaskIfStopped() {
            if (isStopped()) {
                throw new CancellationException();
            }
        }
    }
