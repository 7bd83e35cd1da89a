/*
 * Builds the message for a user whose message got no answer, through a static factory that stamps
 * the current time and fills the two error fields only this class has.
 */
package edu.uk.reading.dm.messages.dialogue;

import edu.uk.reading.dm.messages.GenericMessage;

/**
 * Tells a user that the message with the given id could not be answered.
 */
public class ErrorMessage extends GenericMessage {

	private int errorCode;

	private String errorText;

	/**
	 * Language, priority, request type and params are left unset, so they stay null or zero.
	 */
	public static ErrorMessage gErrorMessage(String userID, String messageID, int errorCode, String errorText) {
		ErrorMessage message = new ErrorMessage();
		message.setTargetUserID(userID);
		message.setMessageID(messageID);
		message.setTimestamp(System.currentTimeMillis());
		message.errorCode = errorCode;
		message.errorText = errorText;
		return message;
	}

	@Override
	public String toString() {
		return "ErrorMessage[messageID=" + getMessageID() + ", targetUserID=" + getTargetUserID() + ", errorCode="
				+ errorCode + ", errorText=" + errorText + "]";
	}
}
