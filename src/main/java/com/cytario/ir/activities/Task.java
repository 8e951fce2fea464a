package com.cytario.ir.activities;

/**
 * Callback of the ir network calls: taskId is the IRConstants.TASK_* id the caller passed in.
 */
public interface Task {

    void onTaskComplete(int taskId);
}
