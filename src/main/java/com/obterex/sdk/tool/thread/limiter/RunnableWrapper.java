package com.obterex.sdk.tool.thread.limiter;

/** Runs a task, then fires the trigger even when the task throws. */
final class RunnableWrapper implements Runnable {
    private final Runnable mTask;
    private final Trigger mOnDone;

    RunnableWrapper(Runnable task, Trigger onDone) {
        mTask = task;
        mOnDone = onDone;
    }

    @Override
    public void run() {
        try {
            mTask.run();
        } finally {
            mOnDone.fire();
        }
    }
}
