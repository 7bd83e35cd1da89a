/*
 * Drives UserManager with the inform and request models. Each test builds FeedbackMessages with
 * message and params, and push clears the received list, pushes the message and blocks on
 * waitToFinish before copying the list. As a result, each push returns only what that message
 * caused. One listener stores replies, errors and updates in a single CopyOnWriteArrayList, so its
 * adds and the test's copy don't conflict whichever thread calls the listener.
 */
package edu.uk.reading.dm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.RequestType;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.messages.GenericMessage;
import edu.uk.reading.dm.messages.dialogue.ErrorMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.messages.dialogue.UpdateMessage;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.session.UserSession;
import edu.uk.reading.dm.states.DialogueModel;
import edu.uk.reading.tools.CommonUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives conversations through UserManager as a caller does: push, listen, wait.
 */
public class UserManagerTest {

	/**
	 * Loaded once for all tests in English; load also reads the NLG files, but only the dialogue
	 * model is kept.
	 */
	private static DialogueModel dialogueModel;

	private final List<GenericMessage> received = new CopyOnWriteArrayList<GenericMessage>();

	private UserManager userManager;

	/**
	 * A new random id for each test instance, so no two tests share a user id.
	 */
	private final String userID = UUID.randomUUID().toString();

	@BeforeClass
	public static void loadModels() throws Exception {
		dialogueModel = ModelLoader.load(LanguageCode.EN,
				CommonUtils.files("models/inform-dialogue-model.xml", "models/request-dialogue-model.xml"))
				.getDialogueModel();
	}

	@Before
	public void startManager() {
		// A new manager before every test, closed again in closeManager after it.
		userManager = new UserManager(dialogueModel, 2);
		userManager.addReplyListener(new ReplyMessageListener() {
			@Override
			public void replyReceived(ReplyMessage message) {
				received.add(message);
			}

			@Override
			public void errorReceived(ErrorMessage message) {
				received.add(message);
			}

			@Override
			public void updateReceived(UpdateMessage message) {
				received.add(message);
			}
		});
	}

	@After
	public void closeManager() {
		userManager.closeManager();
	}

	/**
	 * Takes name and value pairs, splitting each value on commas into several values; a null value
	 * makes an unfilled param. For example, params("LO", "a,b") gives LO with the values a and b.
	 * An odd number of arguments throws ArrayIndexOutOfBoundsException.
	 */
	public static Set<Param> params(String... nameValues) {
		Set<Param> result = new HashSet<Param>();
		for (int i = 0; i < nameValues.length; i += 2) {
			result.add(new Param(nameValues[i], nameValues[i + 1] == null ? null : nameValues[i + 1].split(",")));
		}
		return result;
	}

	/**
	 * The timestamp is the current time, and language and priority stay unset.
	 */
	public static FeedbackMessage message(String userID, RequestType requestType, Set<Param> inputParams,
			Set<Param> outputParams) {
		FeedbackMessage message = new FeedbackMessage();
		message.setMessageID(UUID.randomUUID().toString());
		message.setTargetUserID(userID);
		message.setTimestamp(System.currentTimeMillis());
		message.setRequestType(requestType);
		message.setInputParams(inputParams);
		message.setOutputParams(outputParams);
		return message;
	}

	/**
	 * Pushes the message, waits until it is handled, and returns what the listener received.
	 */
	private List<GenericMessage> push(FeedbackMessage message) {
		// Cleared before pushing, so the returned copy holds only the outcome of this message.
		received.clear();
		userManager.pushMessage(message);
		userManager.waitToFinish();
		// Copied because the next push clears the shared list.
		return new LinkedList<GenericMessage>(received);
	}

	private List<GenericMessage> push(RequestType requestType, Set<Param> inputParams, Set<Param> outputParams) {
		return push(message(userID, requestType, inputParams, outputParams));
	}

	/**
	 * Sends inform with indicator activity and the given level, with the output params CC1 and CC2
	 * each valued with its own name.
	 */
	private List<GenericMessage> informActivity(String activity) {
		return push(RequestType.inform, params("indicator", "activity", "activity", activity),
				params("CC1", "CC1", "CC2", "CC2"));
	}

	/**
	 * Asserts exactly one message: a ReplyMessage carrying these NLG ids in this order. If the
	 * message is an update or an error, the cast fails the test.
	 */
	private static ReplyMessage reply(List<GenericMessage> messages, String... nlgTemplateIDs) {
		assertEquals(messages.toString(), 1, messages.size());
		ReplyMessage reply = (ReplyMessage) messages.get(0);
		assertEquals(Arrays.asList(nlgTemplateIDs), reply.getNlgTemplateIDs());
		return reply;
	}

	@Test
	public void informAndRequestStartATask() {
		reply(informActivity("low"), "activityLow");
		// A request with choice still unfilled starts the recommendation task.
		reply(push(RequestType.request, params("request", "recommendation", "choice", null), params("LO", "a,b")),
				"recommendation");
	}

	@Test
	public void replyContinuesToTheNextStateOrTheDefaultNextState() {
		String taskID = reply(informActivity("low"), "activityLow").getTaskID();
		// A reply yields an UpdateMessage that echoes the reply's params, then the next state's
		// reply under a new task id. Activity high leads to activityPlan, and activity low leads
		// to activityClosing.
		List<GenericMessage> messages = push(RequestType.reply, params("activity", "high"), null);
		assertEquals(2, messages.size());
		assertTrue(messages.get(0) instanceof UpdateMessage);
		assertEquals(params("activity", "high"), messages.get(0).getInputParams());
		assertTrue(!taskID.equals(reply(messages.subList(1, 2), "activityPlan").getTaskID()));

		informActivity("low");
		reply(push(RequestType.reply, params("activity", "low"), null).subList(1, 2), "activityClosing");
	}

	@Test
	public void unfilledReplyReactivatesTheState() {
		String taskID = reply(informActivity("low"), "activityLow").getTaskID();
		// With activity unfilled, the same state is sent again under the same task id.
		assertEquals(taskID, reply(push(RequestType.reply, params("activity", null), null), "activityLow").getTaskID());
	}

	@Test
	public void informPausesTheUnfinishedTaskAndTheFinalReplyResumesIt() {
		String pausedTaskID = reply(informActivity("low"), "activityLow").getTaskID();
		// The high inform starts a second task whose state gives two NLG ids. Answering that task
		// brings back the paused low task under its old id.
		reply(informActivity("high"), "activityHigh", "activityPraise");
		List<GenericMessage> messages = push(RequestType.reply, params("activity", "high"), null);
		assertEquals(2, messages.size());
		assertTrue(messages.get(0) instanceof UpdateMessage);
		assertEquals(pausedTaskID, reply(messages.subList(1, 2), "activityLow").getTaskID());
	}

	@Test(timeout = 10000)
	public void cancelResumesThePausedTaskQueryAndErrorGetNoReplyAndTheSessionGoesOn() {
		String pausedTaskID = reply(informActivity("low"), "activityLow").getTaskID();
		reply(push(RequestType.request, params("request", "question", "question", "why"), null), "question");
		// Cancelling the question task brings back the paused activity task.
		assertEquals(pausedTaskID, reply(push(RequestType.cancel, null, null), "activityLow").getTaskID());
		reply(push(RequestType.reply, params("activity", "high"), null).subList(1, 2), "activityPlan");
		// Once nothing is paused, cancel, query and error each produce no message, and a later
		// inform still gets a reply: medium leads to activityHigh.
		assertEquals(0, push(RequestType.cancel, null, null).size());
		assertEquals(0, push(RequestType.query, null, null).size());
		assertEquals(0, push(RequestType.error, null, null).size());
		reply(informActivity("medium"), "activityHigh");
	}

	@Test
	public void replyWithoutParamsAndCancelWithNothingPausedHoldNoNull() {
		// Calls a UserSession directly, without the manager, so its return values can be checked,
		// null included.
		UserSession session = new UserSession(userID, dialogueModel);
		session.processFeedbackMessage(message(userID, RequestType.inform, params("indicator", "activity", "activity", "low"),
				params("CC1", "CC1", "CC2", "CC2")));
		// A reply with an empty param set moves on to activityClosing, and a cancel with no paused
		// task returns null.
		reply(session.processFeedbackMessage(message(userID, RequestType.reply, params(), null)), "activityClosing");
		assertNull(session.processFeedbackMessage(message(userID, RequestType.cancel, null, null)));
	}

	@Test
	public void expiredMessageIsDropped() {
		FeedbackMessage message = message(userID, RequestType.inform, params("indicator", "activity", "activity", "low"),
				params("CC1", "CC1", "CC2", "CC2"));
		// Timestamped six minutes in the past, so the manager sends nothing for it.
		message.setTimestamp(System.currentTimeMillis() - 6 * 60 * 1000);
		assertEquals(0, push(message).size());
	}

	@Test
	public void userPropertiesAreKeptPerUser() {
		// setting a new property returns true. Bob's value under another user leaves Ann's
		// unchanged, and a property never set reads as null.
		assertTrue(userManager.setUserProperty(userID, "name", "Ann"));
		userManager.setUserProperty("other", "name", "Bob");
		assertEquals("Ann", userManager.getUserProperty(userID, "name"));
		assertEquals("Bob", userManager.getUserProperty("other", "name"));
		assertNull(userManager.getUserProperty(userID, "age"));
	}
}
