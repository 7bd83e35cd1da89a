/*
 * Timing and state checks for session tasks: expiry compares wall-clock age with a five-minute
 * threshold (5*60*1000 = 300000 ms), and a task is active when it exists, has a state and has not
 * expired.
 */
package edu.uk.reading.dm.session;

import edu.uk.reading.dm.messages.GenericMessage;

public class SessionUtils {
	
	public static final long taskTimeoutThreshold = 5*60*1000;  // 5min
	
	public static boolean expired(UserTask userTask) {
		return (System.currentTimeMillis() - userTask.getTimestamp()) > taskTimeoutThreshold;
	}
	
	public static boolean expired(GenericMessage message) {
		return (System.currentTimeMillis() - message.getTimestamp()) > taskTimeoutThreshold;
	}
	
	public static boolean hasNextStates(UserTask task) {
		// Since && binds tighter than ||, this is true when next states are non-empty, or when
		// default next states are non-null, even if empty.
		return (task.getCurrentState().getNextStates() != null && !task.getCurrentState().getNextStates().isEmpty() || (task.getCurrentState().getDefaultNextStates() != null));
	}
	
	public static boolean isActive(UserTask task) {
		return (task != null && task.getCurrentState() != null && !expired(task));
	}

}
