/*
 * Runs one HTTP request on a background thread and hands its converted result back on the UI
 * thread. The runner, description, converter and callback are all required. A start from any
 * thread other than the main one is rejected. The background step passes the description and
 * converter to the HttpRequestRunner, and the resulting Response goes to the callback.
 */
package com.google.android.apps.gcd.discovery.net.http;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.data.responses.Response.Callback;
import com.google.android.apps.gcd.discovery.net.converters.ResponseConverter;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;

/**
 * Implementation of {@link AsyncTask} that runs provided PRIVET request.
 * 
 * @param <SuccessT> Success response object, expected in case of successful
 *        response.
 */
public class AsyncTaskRequestRunner<SuccessT> extends
    AsyncTask<Void, Void, Response<SuccessT>> {

  private final RequestDescription requestDescription;
  private final ResponseConverter<SuccessT> converter;
  private final Callback<SuccessT> callback;
  private final HttpRequestRunner httpRequestRunner;

  public AsyncTaskRequestRunner(HttpRequestRunner httpRequestRunner,
      RequestDescription requestDescription,
      ResponseConverter<SuccessT> converter, Callback<SuccessT> callback) {
    // Null arguments fail here with NullPointerException instead of later on the worker thread.
    this.httpRequestRunner = checkNotNull(httpRequestRunner);
    this.requestDescription = checkNotNull(requestDescription);
    this.converter = checkNotNull(converter);
    this.callback = checkNotNull(callback);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // onPreExecute runs on the thread that called execute, so a call from any other thread throws
    // IllegalArgumentException before any background work starts.
    checkArgument(Looper.getMainLooper() == Looper.myLooper(),
        "Async task MUST be started on UI thread");
  }

  @Override
  protected Response<SuccessT> doInBackground(Void... params) {
    // This runs on a worker thread, and its return value is what onPostExecute receives.
    return httpRequestRunner.execute(requestDescription, converter);
  }

  @Override
  protected void onPostExecute(Response<SuccessT> result) {
    // This runs on the main thread, so the callback can update the UI directly.
    callback.onResult(result);
  }
}
