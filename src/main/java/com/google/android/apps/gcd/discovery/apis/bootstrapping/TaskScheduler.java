/*
 * Runs one Operation at a time off the main thread and hands its Response to a callback on the
 * main thread. schedule first cancels whatever is pending or running, then posts a runnable to a
 * main-looper Handler, either at once or after a delay. When the runnable runs, it clears the
 * pending slot, records its AsyncTask as active and starts it. The task calls Operation.execute in
 * the background and, on completion, clears the active slot and passes the result to the callback.
 * The two fields are the shared state that cancel uses to stop the work at whichever stage it has
 * reached.
 */
package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.responses.Operation;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.converters.ResponseConverter;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;
import com.google.common.base.Preconditions;

class TaskScheduler {

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread, which is where
     * AsyncTask.execute has to be called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Work that is posted but not yet started. It becomes null once the runnable runs or after
     * cancel, which uses it to remove the runnable from the handler queue.
     */
    private ScheduledAsyncTaskRunnable scheduledAsyncTaskRunnable;
    /**
     * Task that has started but not yet finished. It is set in the runnable and cleared in
     * onPostExecute or by cancel.
     */
    private AsyncTask<?, ?, ?> activeTask;

    /**
     * Each returned operation builds its converter once and reuses it on every execute call,
     * parsing JSON into successTClass or a PrivetError.
     */
    public static <SuccessT> Operation<SuccessT> createHttpOperation(final HttpRequestFactory requestFactory, final RequestDescription requestDescription, final Class<SuccessT> successTClass) {
        return new Operation<SuccessT>() {
            private final ResponseConverter<SuccessT> responseConverter = new JsonResponseConverter<>(successTClass, PrivetError.class, new PrivetErrorToGcdErrorConverter());

            @Override
            public Response<SuccessT> execute() {
                return requestFactory.getHttpRequestRunner().execute(requestDescription, responseConverter);
            }
        };
    }

    public synchronized <SuccessT> void schedule(Operation<SuccessT> operation, final Response.Callback<SuccessT> callback) {
        this.schedule(operation, callback, 0);
    }

    /**
     * Only one piece of work is tracked, so a new schedule replaces anything pending or running. A
     * delay of zero or less posts straight away; for example, 500 runs on the main thread no
     * sooner than 500 ms later.
     */
    public synchronized <SuccessT> void schedule(Operation<SuccessT> operation, final Response.Callback<SuccessT> callback, int milliseconds) {
        this.cancel();

        ScheduledAsyncTask<Object, Void, SuccessT> task = new ScheduledAsyncTask<Object, Void, SuccessT>(operation, callback);
        scheduledAsyncTaskRunnable = new ScheduledAsyncTaskRunnable<Object, Void, Response<SuccessT>>(task);
        if (milliseconds <= 0) {
            handler.post(scheduledAsyncTaskRunnable);
        } else {
            handler.postDelayed(scheduledAsyncTaskRunnable, milliseconds);
        }
    }

    /**
     * Calling this when nothing is scheduled does nothing. cancel(true) asks for the background
     * thread to be interrupted, and a cancelled AsyncTask skips onPostExecute, so the callback
     * gets no result.
     */
    public synchronized void cancel() {
        if (scheduledAsyncTaskRunnable != null) {
            handler.removeCallbacks(scheduledAsyncTaskRunnable);
            scheduledAsyncTaskRunnable = null;
        }
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
    }

    private class ScheduledAsyncTaskRunnable<ParamT, ProgressT, ResultT> implements Runnable {

        private final AsyncTask<ParamT, ProgressT, ResultT> asyncTask;

        private ScheduledAsyncTaskRunnable(AsyncTask<ParamT, ProgressT, ResultT> asyncTask) {
            this.asyncTask = Preconditions.checkNotNull(asyncTask);
        }

        @Override
        public void run() {
            scheduledAsyncTaskRunnable = null;    // this is called on the UI thread, so there is no synchronization concern when setting this directly
            activeTask = asyncTask;    // this is called on the UI thread, so there is no synchronization concern when setting this directly
            asyncTask.execute();    // execute() must be called on the main thread because it creates a handler instance on the calling thread
        }
    }

    /**
     * ParamT is never used as input; the background result is the Operation's Response, wrapped as
     * Response<ResultT>.
     */
    private class ScheduledAsyncTask<ParamT, ProgressT, ResultT> extends AsyncTask<ParamT, ProgressT, Response<ResultT>> {

        private final Operation<ResultT> operation;
        private final Response.Callback<ResultT> callback;

        protected ScheduledAsyncTask(Operation<ResultT> operation, Response.Callback<ResultT> callback) {
            this.operation = Preconditions.checkNotNull(operation);
            this.callback = callback;
        }

        @Override
        protected Response<ResultT> doInBackground(ParamT... paramTs) {
            return operation.execute();
        }

        @Override
        protected void onPostExecute(Response<ResultT> responseResponse) {
            super.onPostExecute(responseResponse);
            // The active slot is cleared before the callback runs, so a schedule or cancel made
            // from inside the callback finds no finished task to cancel.
            activeTask = null;
            callback.onResult(responseResponse);
        }
    }
}
