package edu.uk.reading.dm.messages.dialogue;

import edu.uk.reading.dm.messages.GenericMessage;

/**
 * A message from a user. Higher priorities come first in the UserManager's queue, and older
 * messages first among equal priorities.
 */
public class FeedbackMessage extends GenericMessage implements Comparable<FeedbackMessage> {

	@Override
	public int compareTo(FeedbackMessage other) {
		if (getPriority() != other.getPriority())
			return Integer.compare(other.getPriority(), getPriority());
		return Long.compare(getTimestamp(), other.getTimestamp());
	}
}
