/*
 * Lets server and download tasks report back without knowing which ad or session started them.
 */
package com.evvozo.server;

/**
 * Receives the result of a server or download task on the UI thread.
 */
public interface TaskComplete
{
	void onTaskComplete(Object data);
}
