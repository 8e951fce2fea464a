/*
 * Callbacks reporting a task's ApiResponse, its completion or a failure message.
 */
package com.cytario.ir;

public interface MyTask
{
    void onCompleted(ApiResponse apiResponse);
    void onFinished();
    void onFailed(String message);
}
