/*
 * Receives the three kinds of result messages, replies, errors and updates, each through its own
 * callback.
 */
package edu.uk.reading.dm.manager;

import edu.uk.reading.dm.messages.dialogue.ErrorMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.messages.dialogue.UpdateMessage;

public interface ReplyMessageListener {
    void replyReceived(ReplyMessage message);
    void errorReceived(ErrorMessage message);
    void updateReceived(UpdateMessage message);
}
