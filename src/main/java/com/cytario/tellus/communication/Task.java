/*
 * Callback through which asynchronous requests deliver their result and task ID.
 */
package com.cytario.tellus.communication;

import com.cytario.tellus.datastructures.ErrorReport;

public interface Task {
	
	public void onTaskCompleted(String result, ErrorReport errorReport, int taskID);
}
