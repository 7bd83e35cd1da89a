package edu.uk.reading.dm.messages.dialogue;

import edu.uk.reading.dm.messages.GenericMessage;

import java.util.List;

/**
 * The system's answer for an activated state: the ids of the NLG patterns to show, in the task
 * that the state belongs to.
 */
public class ReplyMessage extends GenericMessage {

	private String taskID;

	private String feedbackMessageID;

	private List<String> nlgTemplateIDs;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getFeedbackMessageID() {
		return feedbackMessageID;
	}

	public void setFeedbackMessageID(String feedbackMessageID) {
		this.feedbackMessageID = feedbackMessageID;
	}

	public List<String> getNlgTemplateIDs() {
		return nlgTemplateIDs;
	}

	public void setNlgTemplateIDs(List<String> nlgTemplateIDs) {
		this.nlgTemplateIDs = nlgTemplateIDs;
	}

	@Override
	public String toString() {
		return super.toString() + "[taskID=" + taskID + ", feedbackMessageID=" + feedbackMessageID
				+ ", nlgTemplateIDs=" + nlgTemplateIDs + "]";
	}
}
