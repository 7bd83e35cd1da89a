package edu.uk.reading.dm.messages.dialogue;

import edu.uk.reading.dm.messages.GenericMessage;

/**
 * Tells the user's side which values a reply filled: a copy of that feedback message.
 */
public class UpdateMessage extends GenericMessage {

	public UpdateMessage(FeedbackMessage feedbackMessage) {
		setMessageID(feedbackMessage.getMessageID());
		setTargetUserID(feedbackMessage.getTargetUserID());
		setTimestamp(feedbackMessage.getTimestamp());
		setLanguageCode(feedbackMessage.getLanguageCode());
		setPriority(feedbackMessage.getPriority());
		setRequestType(feedbackMessage.getRequestType());
		setInputParams(feedbackMessage.getInputParams());
		setOutputParams(feedbackMessage.getOutputParams());
	}
}
