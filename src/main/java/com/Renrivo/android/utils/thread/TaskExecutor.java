package com.Renrivo.android.utils.thread;

import android.os.AsyncTask;

public class TaskExecutor
{
    /** Runs the task on the thread pool, so tasks do not wait for each other. */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> _task, P... _params)
    {
        // Plain execute() would queue the task on the serial executor behind others.
        _task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _params);
    }
}
