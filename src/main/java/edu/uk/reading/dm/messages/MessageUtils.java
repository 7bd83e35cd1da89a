/*
 * Finds messages of a given kind in a message list: contains and get scan in list order and test
 * with isAssignableFrom, so subclasses of the requested type also match.
 */
package edu.uk.reading.dm.messages;

import edu.uk.reading.dm.messages.dialogue.ErrorMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.messages.dialogue.UpdateMessage;

import java.util.List;

public class MessageUtils {
	
	/**
	 * Stops at the first match; an empty list gives false.
	 */
	public static boolean contains(List<GenericMessage> genericMessages, Class<? extends GenericMessage> type) {
		for(GenericMessage genericMessage : genericMessages) {
			if(type.isAssignableFrom(genericMessage.getClass())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first match, or null when none matches; the typed getters below cast that
	 * result, so each of them returns null in the same case.
	 */
	public static GenericMessage get(List<GenericMessage> genericMessages, Class<? extends GenericMessage> type) {
		for(GenericMessage genericMessage : genericMessages) {
			if(type.isAssignableFrom(genericMessage.getClass())) {
				return genericMessage;
			}
		}
		return null;
	}
	
	public static ReplyMessage getReply(List<GenericMessage> genericMessages) {
		return (ReplyMessage)get(genericMessages, ReplyMessage.class);
	}
	
	public static UpdateMessage getUpdate(List<GenericMessage> genericMessages) {
		return (UpdateMessage) get(genericMessages, UpdateMessage.class);
	}

	public static ErrorMessage getError(List<GenericMessage> genericMessages) {
		return (ErrorMessage) get(genericMessages, ErrorMessage.class);
	}

	public static FeedbackMessage getFeedback(List<GenericMessage> genericMessages) {
		return (FeedbackMessage) get(genericMessages, FeedbackMessage.class);
	}
}
