/*
 * Static helpers that score how well a feedback message fits a dialogue state, build the reply
 * when a state is activated, and decide whether a state still waits on input values.
 */
package edu.uk.reading.dm.common;

import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.messages.GenericMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.states.DMState;
import edu.uk.reading.dm.states.score.ParamAcceptanceScoreFactory;

import java.util.Set;
import java.util.UUID;

public class DialogueManagerUtils {
	
	/**
	 * Copies routing and parameter fields into a new reply with its own random ID, linked back
	 * through the feedback message ID. The state chooses the NLG template IDs from the output
	 * params joined with the input params.
	 */
	public static GenericMessage activateState(DMState currentState, String taskID, FeedbackMessage feedbackMessage) {
		ReplyMessage message = new ReplyMessage();

		message.setMessageID(UUID.randomUUID().toString());
		message.setTaskID(taskID);
		message.setFeedbackMessageID(feedbackMessage.getMessageID());
		message.setTimestamp(System.currentTimeMillis());

		message.setLanguageCode(feedbackMessage.getLanguageCode());
		message.setPriority(feedbackMessage.getPriority());
		message.setRequestType(feedbackMessage.getRequestType());
		message.setTargetUserID(feedbackMessage.getTargetUserID());

		message.setInputParams(feedbackMessage.getInputParams());
		message.setOutputParams(feedbackMessage.getOutputParams());

		message.setNlgTemplateIDs(currentState
				.getNlgPatternId(Param.joinParams(feedbackMessage.getOutputParams(),
								feedbackMessage.getInputParams()), feedbackMessage.getLanguageCode()));

		return message;
	}

	/**
	 * Returns zero when the state is null or its condition fails on the joined params. Otherwise
	 * it returns the product of the default input and output scores, so 0.5 and 0.8 give 0.4, and
	 * a zero in either score rejects the state.
	 */
	public static double accept(FeedbackMessage msg, DMState state) {
		if (state != null && state.evaluateCondition(Param.joinParams(msg.getInputParams(), msg.getOutputParams()), msg.getLanguageCode())) {

			double inputScore = ParamAcceptanceScoreFactory
					.getDefaultAcceptanceScore().getInputAcceptanceScore(
							state.getInputParams(), msg.getInputParams());
			
			double outputScore = ParamAcceptanceScoreFactory
					.getDefaultAcceptanceScore().getOutputAcceptanceScore(
							state.getOutputParams(), msg.getOutputParams());

			return inputScore * outputScore;
		}
		return 0;
	}

	/**
	 * Reports unfinished only when the state still has unset input params and the message carries
	 * a null-valued input param that the state's set contains. A null state counts as finished.
	 */
	public static boolean isFinished(FeedbackMessage feedbackMessage, DMState state) {
		if (state != null && !isFinished(state)) {
			for (Param param : feedbackMessage.getInputParams()) {
				if (param.getValue() == null && state.getInputParams().contains(param)) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isFinished(DMState state) {
		if (state == null)
			return true;
		Set<Param> inputParams = state.getInputParams();
		if (inputParams == null || inputParams.isEmpty()
				|| Param.allValuesNotNull(inputParams)) {
			return true;
		}
		return false;
	}
	
}
