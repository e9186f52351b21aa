/*
 * Caps how many tasks run at once on a given Executor. exec and firstExec start a task while fewer
 * than the limit are running; otherwise they queue it at the back or the front. Each task is
 * wrapped with a trigger that calls scheduleNext, which frees a slot and starts the head of the
 * queue. The queue and the counter are touched only inside synchronized methods on the limiter.
 */
package com.obterex.sdk.tool.thread.limiter;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class FunTaskLimiter {
    @NonNull
    private final LinkedList<RunnableWrapper> mTaskList;
    private final int mMaxTaskSize;
    private int mCurrentTaskCount;
    @NonNull
    private final Trigger mTrigger = this::scheduleNext;
    @NonNull
    private final Executor mExecutor;

    public FunTaskLimiter(int maxTaskSize, @NonNull Executor executor) {
        mMaxTaskSize = maxTaskSize;
        mExecutor = executor;
        mTaskList = new LinkedList<>();
    }

    public void exec(@NonNull Runnable run) {
        schedule(new RunnableWrapper(run, mTrigger));
    }

    public void firstExec(@NonNull Runnable run) {
        firstSchedule(new RunnableWrapper(run, mTrigger));
    }

    /**
     * Clearing is queued at the front, so it runs ahead of the tasks already waiting. It holds the
     * limiter's lock, as every other access to the queue does.
     */
    public void clearTasks() {
        firstExec(() -> {
            synchronized (this) {
                mTaskList.clear();
            }
        });
    }

    private void startTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        mCurrentTaskCount++;
        mExecutor.execute(runnable);
    }

    private synchronized void firstSchedule(RunnableWrapper runnableWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnableWrapper);
        } else {
            mTaskList.addFirst(runnableWrapper);
        }
    }

    private synchronized void schedule(RunnableWrapper runnableWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnableWrapper);
        } else {
            mTaskList.addLast(runnableWrapper);
        }
    }

    /**
     * With a limit of 2, two tasks running and one queued, firing the trigger takes the count from
     * 2 to 1 and starts the head, bringing it back to 2; a limit of 0 or less never starts any
     * task.
     */
    private synchronized void scheduleNext() {
        if (--mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            startTask(mTaskList.pollFirst());
        }
    }
}
