package com.payu.socketverification.interfaces;

/**
 * STAND-IN for PayU's socket-verification library: gets the answer of a request (null when it
 * failed) with the task's id, on the main thread.
 */
public interface PayuNetworkAsyncTaskInterface {
    void onPayuNetworkAsyncTaskResponse(String response, String taskId);
}
