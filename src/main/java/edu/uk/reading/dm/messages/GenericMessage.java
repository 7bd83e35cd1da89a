/*
 * Holds the fields that every message subclass shares, each set through its own setter, so a new
 * instance has null or zero in every field until something fills it. UpdateMessage copies every
 * one of these fields from a FeedbackMessage. FeedbackMessage orders messages by priority and
 * timestamp alone. toString starts with the concrete class name, so subclasses that print through
 * it show their own name before the same field list.
 */
package edu.uk.reading.dm.messages;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.RequestType;
import edu.uk.reading.dm.common.param.Param;

import java.util.Set;

/**
 * Fields shared by the messages exchanged with a user: routing, age, language, request type and
 * the input and output params.
 */
public abstract class GenericMessage {

	private String messageID;

	private String targetUserID;

	/**
	 * Milliseconds as returned by System.currentTimeMillis wherever the shown code sets it;
	 * FeedbackMessage compares it so that older messages come first among equal priorities.
	 */
	private long timestamp;

	private LanguageCode languageCode;

	/**
	 * Stays 0 unless set; FeedbackMessage puts higher values first.
	 */
	private int priority;

	private RequestType requestType;

	/**
	 * Param equality is by name only, so each of these sets holds at most one param per name.
	 */
	private Set<Param> inputParams;

	private Set<Param> outputParams;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTargetUserID() {
		return targetUserID;
	}

	public void setTargetUserID(String targetUserID) {
		this.targetUserID = targetUserID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public LanguageCode getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(LanguageCode languageCode) {
		this.languageCode = languageCode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public Set<Param> getInputParams() {
		return inputParams;
	}

	public void setInputParams(Set<Param> inputParams) {
		this.inputParams = inputParams;
	}

	public Set<Param> getOutputParams() {
		return outputParams;
	}

	public void setOutputParams(Set<Param> outputParams) {
		this.outputParams = outputParams;
	}

	@Override
	public String toString() {
		// getSimpleName makes a ReplyMessage print as "ReplyMessage[...]", and ReplyMessage then
		// appends its own fields after this text.
		return getClass().getSimpleName() + "[messageID=" + messageID + ", targetUserID=" + targetUserID
				+ ", timestamp=" + timestamp + ", languageCode=" + languageCode + ", priority=" + priority
				+ ", requestType=" + requestType + ", inputParams=" + inputParams + ", outputParams="
				+ outputParams + "]";
	}
}
