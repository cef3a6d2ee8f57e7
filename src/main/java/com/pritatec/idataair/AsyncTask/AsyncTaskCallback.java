/*
 * Completion hook that both copy tasks call from onPostExecute.
 */
package com.pritatec.idataair.AsyncTask;

/**
 * AsyncTask 异步的回调
 *
 */
public interface AsyncTaskCallback {
    public void LastCallback();
}
