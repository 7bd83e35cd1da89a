/*
 * Manages one user's dialogue: a single active task plus a queue of paused tasks keyed by task ID.
 * processFeedbackMessage routes each message by request type. User replies advance, finish or
 * reprompt the active task; system inform and request messages start a new task and may pause the
 * current one; cancel discards the active task. Each path first calls cleanExpiredTasks, which
 * drops expired paused tasks and may promote a paused task to active. Message handling is
 * synchronized on the session, while lock and unlock give callers a separate try-lock flag.
 */
package edu.uk.reading.dm.session;

import edu.uk.reading.dm.common.DialogueManagerUtils;
import edu.uk.reading.dm.common.collections.IdentifiableQueue;
import edu.uk.reading.dm.messages.GenericMessage;
import edu.uk.reading.dm.messages.dialogue.ErrorMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.UpdateMessage;
import edu.uk.reading.dm.session.selection.DMSelectionFactory;
import edu.uk.reading.dm.states.DMState;
import edu.uk.reading.dm.states.DialogueModel;
import edu.uk.reading.tools.CommonUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSession {
	
	public static final boolean finishTaskFirst = false;
	
	private String userID;
	
	private UserTask activeTask = null;
	
	/**
	 * Tasks set aside when a system message arrives mid-task; pop yields the next one to resume,
	 * and cleanup removes entries whose creation time is older than the timeout.
	 */
	private IdentifiableQueue<String, UserTask> pausedTasks = new IdentifiableQueue<String, UserTask>();

	private DialogueModel dialogueModel;

	private Logger logger;
	
	/**
	 * Guards the test-and-set in lock; locked is volatile so that the unsynchronized write in
	 * unlock is seen by other threads.
	 */
	private final Object lock = new Object();
	
	private volatile boolean locked = false;
	
	private final Map<String, String> userProperties = new HashMap<String, String>();
	
	public UserSession(String userID, DialogueModel dialogueModel) {
		super();
		this.userID = userID;
		this.dialogueModel = dialogueModel;
		// Registers a priority strategy under this user ID over all model states;
		// selectNewActiveTask later looks a strategy up by the feedback message's target user ID.
		DMSelectionFactory.createPriorityStrategy(userID, dialogueModel.getAllStates());
		logger = LoggerFactory.getLogger(UserSession.class);
	}
	
	/**
	 * Non-blocking and not reentrant: only the call that finds the flag clear gets true, and every
	 * later call, including from the same thread, gets false until unlock.
	 */
	public boolean lock() {
		synchronized (lock) {
			if (locked) {
				return false;
			} else {
				locked = true;
				return true;
			}
		}
	}
	
	/**
	 * Clears the flag without checking who set it.
	 */
	public void unlock() {
		locked = false;
	}

	public String getUserID() {
		return userID;
	}
	
	public String getUserProperty(String property) {
		synchronized (userProperties) {
			return userProperties.get(property);
		}
	}
	
	/**
	 * Returns true whatever the previous value was.
	 */
	public boolean setUserProperty(String property, String value) {
		synchronized (userProperties) {
			userProperties.put(property, value);
		}
		return true;
	}
	
	/**
	 * May return null: always for query and error types, and from the reply and cancel paths when
	 * there is nothing to send.
	 */
	public synchronized List<GenericMessage> processFeedbackMessage(FeedbackMessage feedbackMessage) {
		switch(feedbackMessage.getRequestType()) {
		case reply:
			return this.processUserMessage(feedbackMessage);
			
		case cancel:
			// Drops the active task and resumes the next paused one. The returned message is that
			// task's activation, or null when nothing is paused.
			GenericMessage returnMessage = dropActiveTaskOnUserRequest();
			return (returnMessage == null) ? null : CommonUtils.tlist(returnMessage);
			
		case inform:
		case request:
			return this.processSystemMessage(feedbackMessage);
			
		case query:
			logger.error("[userID={}] Unable to build a return message, user queries are not supported yet!", userID);
			return null;
			
		case error:
			return null;
			
		// Any request type not handled above is answered with an ErrorMessage tied to the incoming
		// message ID.
		default:
			logger.error("[userID={}] Unable to build a return message, returning an error to the sender!", userID);
			return CommonUtils.tlist(
					ErrorMessage.gErrorMessage(userID, feedbackMessage.getMessageID(), 0, "Unable to build reply message !"));
		}
	}
	
	/**
	 * Iterates the paused tasks' key set and removes expired ones. Then, if the active task is
	 * missing, has no state or has expired, it is replaced by the next paused task or by null. A
	 * task promoted here is not activated, so no message is produced for it.
	 */
	public synchronized void cleanExpiredTasks() {
		// check whether there are expired tasks, and remove them
		long timer = System.currentTimeMillis();
		logger.info("[userID={}] Cleaning expired task list ...", userID);
		int n = 0;
		for(String taskID : pausedTasks.keySet()) {
			UserTask userTask = pausedTasks.get(taskID);
			if(SessionUtils.expired(userTask)) {
				pausedTasks.remove(taskID);
				n++;
			}
		}
		logger.info("[userID={}] Removed {} task(s) from the paused list.", userID, n);
		if(!SessionUtils.isActive(activeTask)) {
			activeTask = null;
			activeTask = pausedTasks.pop();
			if(activeTask != null) 
				logger.info("[userID={}] Activating new task", userID);
			else
				logger.info("[userID={}] No active task, list is empty", userID);
		}
		logger.info("[userID={}] The cleanup took {}ms ...", userID, System.currentTimeMillis()-timer);
	}
	
	private List<GenericMessage> processUserMessage(FeedbackMessage feedbackMessage) {
		// Cleanup runs first, so a stale active task is swapped for a paused one before the reply
		// is judged against it.
		cleanExpiredTasks();
		List<GenericMessage> result = new LinkedList<GenericMessage>();
		if(SessionUtils.isActive(activeTask)) {
			// The reply is checked against the current state's requirements; the else branch below
			// handles a reply that satisfies them only in part.
			if(DialogueManagerUtils.isFinished(feedbackMessage, activeTask.getCurrentState())) {
				if(SessionUtils.hasNextStates(activeTask)) {
					// The update is built from the reply's input params and is null when there are
					// none. Because hasNextStates held, dropActiveTask's finishing test fails for
					// this task. The current task's next and default next states then become the
					// candidates, and selectNewActiveTask replaces activeTask on success or
					// returns an ErrorMessage and leaves it.
					GenericMessage update = generateSystemUpdate(feedbackMessage);
					dropActiveTask();
					GenericMessage msg = this.selectNewActiveTask(feedbackMessage, activeTask.getCurrentState().getNextStates(), activeTask.getCurrentState().getDefaultNextStates());
					if(update != null) {
						logger.info("[userID={}] Task continued, updating user! TaskID={} stateID={}", userID, activeTask.getTaskID(), activeTask.getCurrentState().getStateID());
						result.add(update);
					}
					result.add(msg);
				} else {
					// With no next states, a final state ends the task: an update is sent if the
					// reply had input params, and then a paused task is resumed through
					// popActiveTask.
					if(activeTask.getCurrentState().isFinal()) {
						GenericMessage genericMessage = generateSystemUpdate(feedbackMessage);
						if(genericMessage != null) {
							logger.info("[userID={}] Task finished, updating user! TaskID={} stateID={}", userID, activeTask.getTaskID(), activeTask.getCurrentState().getStateID());
							result.add(genericMessage);
						} else {
							logger.info("[userID={}] Task finished! TaskID={} stateID={}", userID, activeTask.getTaskID(), activeTask.getCurrentState().getStateID());
						}
						GenericMessage queuedMessage = popActiveTask();
						if(queuedMessage != null)
							result.add(queuedMessage);
					} else {
						logger.error("[userID={}] Reached an invalid state. Current state is not final (id={}), but no new state can be selected. Dropping ...", 
								userID, activeTask.getCurrentState().getStateID());
						// A non-final dead end is discarded without any message to the user.
						activeTask = null;
					}
				}
			} else {
				// Not all requirements are met, so the latest reply replaces the stored feedback
				// and the same state is activated again; activate gives null if the task or that
				// reply has expired.
				logger.info("[userID={}] Reactivate the mockup state since not all the requirements are filled.", userID);
				activeTask.setFeedbackMessage(feedbackMessage);
				GenericMessage reactivatedState = activeTask.activate();
				if(reactivatedState != null)
					result.add(reactivatedState);
			}
		} else {
			logger.info("[userID={}] User Feedback Message received, but no active task: {}", userID, feedbackMessage.toString());
		}
		// An empty result becomes null, so callers never receive an empty list from this method.
		if(result.isEmpty()) {
			return null;
		} else {
			return result;
		}
	}
	
	/**
	 * Clears activeTask only when it has no state, or when its state is final and offers no next
	 * states; otherwise the task is kept.
	 */
	private void dropActiveTask() {
		cleanExpiredTasks();
		if((activeTask != null)&&((activeTask.getCurrentState() == null)||((activeTask.getCurrentState().isFinal())&&(!SessionUtils.hasNextStates(activeTask))))) {
			logger.info("[userID={}] Dropping active task, since it is finished ...", userID);
			activeTask = null;
		}
	}
	
	/**
	 * Uses the same finishing test as dropActiveTask, but after clearing the task it pops the next
	 * paused task and returns its activation message. That message is null if nothing is paused or
	 * if the popped task has expired.
	 */
	private GenericMessage popActiveTask() {
		cleanExpiredTasks();
		if((activeTask != null)&&((activeTask.getCurrentState() == null)||(activeTask.getCurrentState().isFinal()&&(!SessionUtils.hasNextStates(activeTask))))) {
			logger.info("[userID={}] Pop new active task ...", userID);
			activeTask = null;
			if(pausedTasks.isEmpty()) {
				return null;
			} else {
				activeTask = pausedTasks.pop();
				return activeTask.activate();
			}
		}
		return null;
	}
	
	/**
	 * Finality is not checked here: any active task with a state is dropped, and the next paused
	 * task, if any, is activated.
	 */
	private GenericMessage dropActiveTaskOnUserRequest() {
		cleanExpiredTasks();
		if((activeTask != null) && (activeTask.getCurrentState() != null)) {
			logger.info("[userID={}] Dropping active task, user/system request ...", userID);
			activeTask = null;
			if(pausedTasks.isEmpty()) {
				return null;
			} else {
				activeTask = pausedTasks.pop();
				return activeTask.activate();
			}
		}
		return null;
	}
	
	/**
	 * Null when the reply has no input params, so callers add an update only when there are values
	 * to pass on.
	 */
	private GenericMessage generateSystemUpdate(FeedbackMessage feedbackMessage) {
		if(feedbackMessage.getInputParams() == null || feedbackMessage.getInputParams().isEmpty()) {
			return null;
		} else {
			return new UpdateMessage(feedbackMessage);
		}
	}

	/**
	 * A finished, final active task is discarded and a new one is chosen from the model's
	 * top-level states. An unfinished task is paused through queueAndStartNew, and with no task a
	 * new one is chosen directly. Each branch returns a one-element list, which may hold an
	 * ErrorMessage.
	 */
	private List<GenericMessage> processSystemMessage(FeedbackMessage feedbackMessage) {
		cleanExpiredTasks();
		if(activeTask != null && activeTask.getCurrentState() != null) {
			if((DialogueManagerUtils.isFinished(activeTask.getCurrentState()))&&(activeTask.getCurrentState().isFinal())) {
				activeTask = null;
				return CommonUtils.tlist(
						selectNewActiveTask(feedbackMessage, dialogueModel.getStates(), dialogueModel.getDefaultStates()));
			} else {
				return CommonUtils.tlist(queueAndStartNew(feedbackMessage));
			}
		} else {
			return CommonUtils.tlist(
					selectNewActiveTask(feedbackMessage, dialogueModel.getStates(), dialogueModel.getDefaultStates()));
		}
	}
	
	private GenericMessage selectNewActiveTask(FeedbackMessage feedbackMessage, Collection<DMState> states, Collection<DMState> defaultStates) {
		// An empty ignore set means no state is excluded from selection.
		Set<String> ignoreStates = Collections.emptySet();
		DMState nxState = DMSelectionFactory.getPriorityStrategy(feedbackMessage.getTargetUserID())
				.selectNewTask(feedbackMessage, ignoreStates, states, defaultStates);
		if(nxState != null) {
			// The new task is timestamped now and UserTask has no way to change that timestamp, so
			// the task expires five minutes after creation regardless of later replies.
			activeTask = new UserTask(newUniqueID(), System.currentTimeMillis(), nxState, feedbackMessage);
			if(defaultStates != null && defaultStates.contains(nxState)) {
			 	logger.info("[userID={}] Default task selected! taskID={} stateID={}", userID, activeTask.getTaskID(), nxState.getStateID());
			} else {
			 	logger.info("[userID={}] New task selected! taskID={} stateID={}", userID, activeTask.getTaskID(), nxState.getStateID());
			}
			return activeTask.activate();
		} else {
			logger.error("[userID={}] Unable to select task for mID={}", userID, feedbackMessage.getMessageID());
			return ErrorMessage.gErrorMessage(userID, feedbackMessage.getMessageID(), 2, "Failed to select a new task for the given message");
		}
	}
	
	private String newUniqueID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Relies on activeTask being non-null, as in the caller's branch; the paused task keeps its
	 * original timestamp and can expire while queued.
	 */
	private GenericMessage queueAndStartNew(FeedbackMessage feedbackMessage) {
		pausedTasks.push(activeTask);
		logger.info("[userID={}] Task queued (taskID={}) and trying to select a new one", userID, activeTask.getTaskID());
		activeTask = null;
		return selectNewActiveTask(feedbackMessage, dialogueModel.getStates(), dialogueModel.getDefaultStates());
	}

}
