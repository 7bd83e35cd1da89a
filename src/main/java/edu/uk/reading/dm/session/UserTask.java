/*
 * Holds one dialogue task: its ID, which getID also returns as its key in the paused queue, plus
 * its creation time, current state and latest feedback message. activate passes these to the state
 * activation only while state and feedback exist and neither the feedback nor the task is older
 * than the five-minute threshold; otherwise it returns null.
 */
package edu.uk.reading.dm.session;

import edu.uk.reading.dm.common.DialogueManagerUtils;
import edu.uk.reading.dm.common.collections.Identifiable;
import edu.uk.reading.dm.messages.GenericMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.states.DMState;

public class UserTask implements Identifiable<String> {
	
	private String taskID;
	
	private long timestamp;
	
	private DMState currentState;
	
	private FeedbackMessage feedbackMessage;
	
	public UserTask(String taskID, long timestamp, DMState currentState, FeedbackMessage feedbackMessage) {
		super();
		this.taskID = taskID;
		this.timestamp = timestamp;
		this.currentState = currentState;
		this.feedbackMessage = feedbackMessage;
	}

	@Override
	public String getID() {
		return this.taskID;
	}

	public String getTaskID() {
		return taskID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public DMState getCurrentState() {
		return currentState;
	}
	
	/**
	 * Replaces the feedback used by the next activate call; the task timestamp stays unchanged.
	 */
	public void setFeedbackMessage(FeedbackMessage feedbackMessage) {
		this.feedbackMessage = feedbackMessage;
	}
	
	public GenericMessage activate() {
		if((currentState != null)&&(feedbackMessage != null)&&(!SessionUtils.expired(feedbackMessage))&&(!SessionUtils.expired(this)))
				return DialogueManagerUtils.activateState(currentState, this.taskID, feedbackMessage);
		else
			return null;
	}
	
}
