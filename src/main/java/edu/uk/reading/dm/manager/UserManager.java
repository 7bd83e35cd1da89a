package edu.uk.reading.dm.manager;

import edu.uk.reading.dm.messages.GenericMessage;
import edu.uk.reading.dm.messages.dialogue.ErrorMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.messages.dialogue.UpdateMessage;
import edu.uk.reading.dm.session.SessionUtils;
import edu.uk.reading.dm.session.UserSession;
import edu.uk.reading.dm.states.DialogueModel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.PriorityBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Manager dispatches received feedback messages from users to their corresponding user sessions, invokes their
 * response logic and passes the replies to the registered listeners.
 */
public class UserManager {
    // Message dispatchers
    private final Queue<FeedbackMessage> processingQueue;
    private final List<MessageDispatcher> messageDispatchers;
    private final Map<String, UserSession> userSessions;
    private DialogueModel dialogueModel;

    //listeners
    private final List<ReplyMessageListener> listeners;

    //synchronized stuff
    private final Object syncLock = new Object();

    //standard logger
    private Logger logger = LoggerFactory.getLogger(UserManager.class);

    /**
     * Starts queueSize dispatcher threads right away; with zero, messages are queued but never
     * processed. The PriorityBlockingQueue hands out messages in priority order, so
     * FeedbackMessage must be Comparable.
     */
    public UserManager(DialogueModel dialogueModel, int queueSize) {
        this.dialogueModel = dialogueModel;
        // init dispathcers
        this.processingQueue = new PriorityBlockingQueue<FeedbackMessage>();
        this.messageDispatchers = new LinkedList<MessageDispatcher>();
        this.userSessions = new HashMap<String, UserSession>();

        // listeners
        this.listeners = new CopyOnWriteArrayList<ReplyMessageListener>();

        // create workers
        buildWorkerQueue(queueSize);
    }

    private void buildWorkerQueue(int queueSize) {
        logger.info("Creating User Manager with {} Message Dispatchers ...", queueSize);
        for(int i = 0; i < queueSize; i ++) {
            // The index makes each dispatcher thread name unique.
            MessageDispatcher msgDispatcher = new MessageDispatcher("DialogueManager-MessageDispatcher-"+i);
            msgDispatcher.start();
            messageDispatchers.add(msgDispatcher);
        }
    }

    public void closeManager() {
        for(MessageDispatcher messageDispatcher : messageDispatchers) {
            // Each dispatcher stops after its current message; the interrupt wakes any dispatcher
            // waiting on the queue.
            messageDispatcher.finishTask();
        }
    }

    public void waitToFinish() {
        boolean isFinished = false;
        while(!isFinished) {
            // simple method, that constantly monitors the empty queue
            // if the queue is empty, there are no updates left to process
            isFinished = processingQueue.isEmpty();

            // in addition to the previous one, check if the messageDispatchers are still processing
            // since dispatchers could have messages to send back
            for (MessageDispatcher messageDispatcher : messageDispatchers) {
                // A dispatcher may already have taken a message off the queue, so an empty queue
                // alone does not mean the work is done.
                if(messageDispatcher.processing) {
                    isFinished = false;
                }
            }

            // if not finished wait again ...
            if(!isFinished) {
                try {
                    synchronized (syncLock) {
                        // Dispatchers notify syncLock after every message and whenever they find
                        // the queue empty. The 30 s timeout re-checks in case a notification was
                        // missed.
                        syncLock.wait(30000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait without confirming that all messages were
                    // handled.
                    isFinished = true;
                }
            }
        }
    }

    /**
     * Accepts a message for processing.
     * @param message - the message
     */
    public void pushMessage(FeedbackMessage message) {
        // Lock on the queue itself so that dispatchers waiting on it are woken by notifyAll.
        synchronized (processingQueue) {
            processingQueue.offer(message);
            processingQueue.notifyAll();
        }
    }


    private UserSession getUserSession(String userID) {
        synchronized (userSessions) {
            UserSession userSession = userSessions.get(userID);
            // A session is created on first use, so this method never returns null.
            if(userSession == null) {
                userSession = new UserSession(userID, dialogueModel);
                userSessions.put(userID, userSession);
            }
            return userSession;
        }
    }

    public boolean setUserProperty(String userID, String name, String value) {
        boolean status = false;
        UserSession userSession = getUserSession(userID);
        if(userSession != null) {
            status = userSession.setUserProperty(name, value);
        } else {
            logger.error("Cannot set user property = %s, value = %s, for userID=%s. Reason: User does not exist!",
                    name, value, userID);
        }
        return status;
    }

    public String getUserProperty(String userID, String name) {
        UserSession userSession = getUserSession(userID);
        if(userSession != null) {
            return userSession.getUserProperty(name);
        } else {
            logger.error("Cannot get user property = %s, for userID=%s. Reason: User does not exist!", name, userID);
        }
        return null;
    }

    public void addReplyListener(ReplyMessageListener replyMessageListener) {
        listeners.add(replyMessageListener);
    }

    public void removeReplyListener(ReplyMessageListener replyMessageListener) {
        listeners.remove(replyMessageListener);
    }

    private void notifyListerReplyReceived(ReplyMessage replyMessage) {
        // CopyOnWriteArrayList lets listeners be added or removed while a notification loop is
        // running.
        for(ReplyMessageListener listener : listeners) {
            listener.replyReceived(replyMessage);
        }
    }

    private void notifyListerErrorReceived(ErrorMessage errorMessage) {
        for(ReplyMessageListener listener : listeners) {
            listener.errorReceived(errorMessage);
        }
    }

    private void notifyListerUpdateReceived(UpdateMessage updateMessage) {
        for(ReplyMessageListener listener : listeners) {
            listener.updateReceived(updateMessage);
        }
    }


    /**
     * Dispatcher of incomming messages
     */
    private class MessageDispatcher extends Thread {

        private boolean running = true;
        private boolean processing = false;

        private MessageDispatcher(String name) {
            super(name);
        }

        public void finishTask() {
            this.running = false;
            interrupt();
        }

        public void run() {
            while(running) {
                FeedbackMessage message = null;
                synchronized (processingQueue) {
                    // Marked busy before the poll, so a message taken off the queue is always
                    // in a busy dispatcher when waitToFinish looks.
                    processing = true;
                    // take the next message from the processing queue
                    message = processingQueue.poll();
                    // if no message is available, wait on lock notification
                    if(message == null) {
                        try {
                            // Mark the dispatcher idle and wake waitToFinish before blocking, so
                            // it can see that the queue has drained.
                            processing = false;
                            synchronized (syncLock) {
                                syncLock.notifyAll();
                            }

                            // wait() releases the queue lock and is woken by pushMessage or by the
                            // interrupt from finishTask.
                            processingQueue.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends this dispatcher's loop.
                            this.running = false;
                        }
                    }
                }
                if(message != null)
                {
                    logger.debug("Processing message: " + message.toString());

                    // check if message is too old
                    if(SessionUtils.expired(message)) {
                        logger.info("Message expired, dropping it. Message: "+message.toString());
                    } else {
                        UserSession userSession = getUserSession(message.getTargetUserID());
                        // When the session cannot be locked, the message is requeued instead of
                        // blocking this thread.
                        boolean lockedSuccessful = userSession.lock();

                        if(!lockedSuccessful) {
                            // if the userSession could not be locked
                            // re-register message at the processingQueue
                            // there will be no infinite loops since expired messages are dropped
                            logger.debug("User session locked, message is pushed back in the queue! userID={} messageID={}",
                                    userSession.getUserID(), message.getMessageID());
                            // The queue is thread-safe without the lock, but no notifyAll is sent,
                            // so waiting dispatchers are not woken for this message.
                            processingQueue.offer(message);
                        } else {
                            List<GenericMessage> replyMessages = userSession.processFeedbackMessage(message);

                            // notify which listeners with the reply message
                            if(replyMessages != null) {
                                logger.debug("Notifying on reply messages: " + replyMessages.toString());
                                notifyListeners(replyMessages);
                            } else {
                                // null means that something went wrong
                                // log that as error, as the message will no more be processed ...
                                logger.error("User session reported an error or dropped the active task on message={}, replied with null result.",
                                        message.toString());
                            }
                        }
                        userSession.unlock();
                    }
                    // Clear the busy flag and wake waitToFinish after every message, including
                    // dropped ones.
                    processing = false;
                    synchronized (syncLock) {
                        syncLock.notifyAll();
                    }
                }
            }
        }

        /**
         * Routes each message by its runtime type, keeping list order. Unknown types are logged
         * and skipped.
         */
        private void notifyListeners(List<GenericMessage> messages) {
            for(GenericMessage message : messages) {
                if(message instanceof ReplyMessage) {
                    notifyListerReplyReceived((ReplyMessage) message);
                } else if(message instanceof UpdateMessage) {
                    notifyListerUpdateReceived((UpdateMessage) message);
                } else if(message instanceof ErrorMessage) {
                    notifyListerErrorReceived((ErrorMessage) message);
                } else {
                    logger.error("Unknown message type. Message: {}", message);
                }
            }
        }
    }
}
