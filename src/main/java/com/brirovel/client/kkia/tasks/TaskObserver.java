/*
 * Callback through which Task reports a finished or cancelled task with its result code, on the UI
 * thread.
 */
package com.brirovel.client.kkia.tasks;

public interface TaskObserver 
{
	  public void onTaskFinished(Task task, int resultCode);
	}
