/*
 * Loads a dialogue model from an XML file, prints its states and any load errors, then runs one
 * feedback message through a UserManager and prints the reply. Control passes from ModelLoader to
 * NlgManager, which must be set up with the loaded NLG model before any reply is decorated. It
 * then reaches the UserManager, whose listener receives replies, errors and updates.
 */
package edu.uk.reading;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.common.RequestType;
import edu.uk.reading.dm.common.param.Param;
import edu.uk.reading.dm.manager.ReplyMessageListener;
import edu.uk.reading.dm.manager.UserManager;
import edu.uk.reading.dm.messages.dialogue.ErrorMessage;
import edu.uk.reading.dm.messages.dialogue.FeedbackMessage;
import edu.uk.reading.dm.messages.dialogue.ReplyMessage;
import edu.uk.reading.dm.messages.dialogue.UpdateMessage;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.model.ParseException;
import edu.uk.reading.dm.nlg.NlgManager;
import edu.uk.reading.dm.states.DMState;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

public class Main {

	public static void main(String[] args) {
		
		ModelLoader.ParseResult parseResult = null;
		
		try {
			// The relative file name is resolved against the working directory.
			parseResult = ModelLoader.load(LanguageCode.DEFAULT, new File[] {new File("inform-dialogue-model.xml")});

			for (DMState s : parseResult.getDialogueModel()) {
				System.out.println(s);
			}
			
			// Load errors listed here are only reported. A ParseException instead ends the process
			// with status 1, so parseResult is never null below.
			for (String s : parseResult.getErrors())
				System.err.println("Error: " + s);
		} catch (ParseException e) {
			e.printStackTrace();
			System.exit(1);
		} 
		
		NlgManager.setupManager(parseResult.getNlgModel());
		
		// create a UserManager and feed it a feedback message
		UserManager userManager = new UserManager(parseResult.getDialogueModel(), 4);
		String userID = UUID.randomUUID().toString();
		FeedbackMessage feedbackMessage = createFeedbackMessage(userID, RequestType.inform);
		
		userManager.addReplyListener(new ReplyMessageListener() {
			
			@Override
			public void replyReceived(ReplyMessage replyMessage) {
				// Replies are rendered through the global NlgManager instance configured above,
				// while errors and updates go to standard error.
				System.out.println(NlgManager.getInstance().decorateMessage(replyMessage));
	        }
			
			@Override
			public void errorReceived(ErrorMessage errorMessage) {
	            System.err.println(errorMessage.toString());
	        }
			
			@Override
			public void updateReceived(UpdateMessage updateMessage) {
	            System.err.println(updateMessage.toString());
	        }
		});
		
		userManager.pushMessage(feedbackMessage);
		userManager.waitToFinish();
		userManager.closeManager();
	}
	
	
	/**
	 * Builds a message for the given user with a fresh random message ID and the current time. Its
	 * input params are indicator=activity and activity=low, and each output param, CC1 and CC2,
	 * carries its own name as its value. Language code and priority are left unset.
	 */
	private static FeedbackMessage createFeedbackMessage(String userID, RequestType requestType) {
		FeedbackMessage feedbackMessage = new FeedbackMessage();
		
		feedbackMessage.setMessageID(UUID.randomUUID().toString());
		feedbackMessage.setTargetUserID(userID);
		feedbackMessage.setTimestamp(System.currentTimeMillis());
		feedbackMessage.setRequestType(requestType);
		feedbackMessage.setInputParams(new HashSet<Param>(Arrays.asList(new Param[] {
				new Param("indicator", new String[] {"activity"}),
				new Param("activity", new String[] {"low"})
		})));
		feedbackMessage.setOutputParams(new HashSet<Param>(Arrays.asList(new Param[] {
				new Param("CC1", new String[] {"CC1"}),
				new Param("CC2", new String[] {"CC2"})
		})));
		return feedbackMessage;
	}
}
