/*
 * Reads each dialogue model file with JAXB and, unless told not to, also reads the NLG model file
 * beside it, appending their states and patterns into one ParseResult. Validation events become
 * error strings and do not stop the load, but an unreadable file or a JAXB failure stops the whole
 * load with ParseException. Only after every file is read is each NLG id named by a state checked
 * against the merged NLG model, so an id defined in another file's NLG model still counts.
 */
package edu.uk.reading.dm.model;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.nlg.NlgExpression;
import edu.uk.reading.dm.nlg.NlgModel;
import edu.uk.reading.dm.states.DMState;
import edu.uk.reading.dm.states.DialogueModel;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.util.ValidationEventCollector;

/**
 * Reads dialogue model files, and with each "name-dialogue-model.xml" its NLG model
 * "name-nlg-model.code.xml" in the given language ("name-nlg-model.xml" for DEFAULT), into one
 * dialogue model and one NLG model.
 */
public class ModelLoader {

	/**
	 * The merged models, with the problems found: errors, each tagged with its file, line and
	 * column, and warnings, such as an NLG id that the NLG model lacks.
	 */
	public static class ParseResult {
		/**
		 * Both models start empty and are filled by appending, in the order the files are given.
		 */
		private final DialogueModel dialogueModel = new DialogueModel();
		private final NlgModel nlgModel = new NlgModel();
		private final List<String> errors = new LinkedList<String>();
		private final List<String> warnings = new LinkedList<String>();

		public DialogueModel getDialogueModel() {
			return dialogueModel;
		}

		public NlgModel getNlgModel() {
			return nlgModel;
		}

		public List<String> getErrors() {
			return errors;
		}

		public List<String> getWarnings() {
			return warnings;
		}
	}

	public static ParseResult load(LanguageCode languageCode, File... dialogueModels) throws ParseException {
		return load(languageCode, false, dialogueModels);
	}

	/**
	 * With ignoreNlgModels, only the dialogue models are read.
	 */
	public static ParseResult load(LanguageCode languageCode, boolean ignoreNlgModels, File... dialogueModels)
			throws ParseException {
		ParseResult result = new ParseResult();
		for (File dialogueModelFile : dialogueModels) {
			// The states of every file go into one list, and a state id used in two files is kept
			// twice.
			result.dialogueModel.getAllStates()
					.addAll(parse(dialogueModelFile, DialogueModel.class, result.errors).getAllStates());
			if (!ignoreNlgModels) {
				String suffix = languageCode == LanguageCode.DEFAULT ? "nlg-model.xml"
						: "nlg-model." + languageCode.getLanguageCode() + ".xml";
				// The NLG file sits in the same folder as the dialogue file: for
				// "activity-dialogue-model.xml" with EN it is "activity-nlg-model.en.xml", and
				// with DEFAULT it is "activity-nlg-model.xml".
				File nlgModelFile = new File(dialogueModelFile.getParentFile(),
						dialogueModelFile.getName().replace("dialogue-model.xml", suffix));
				result.nlgModel.addNlgPatterns(parse(nlgModelFile, NlgModel.class, result.errors).getNlgPatterns());
			}
		}
		// A missing id only adds a warning, because lookup returns an empty list for it rather
		// than failing.
		if (!ignoreNlgModels) {
			for (DMState state : result.dialogueModel) {
				if (state.getNlgPatterns() != null) {
					for (NlgExpression expression : state.getNlgPatterns()) {
						if (result.nlgModel.lookup(expression.getPattern()).isEmpty())
							result.warnings.add("State " + state.getStateID() + ": no NLG pattern "
									+ expression.getPattern() + " in language " + languageCode);
					}
				}
			}
		}
		return result;
	}

	private static <T> T parse(File modelFile, Class<T> modelClass, List<String> errors) throws ParseException {
		// Checked before JAXB is called, so an absent file gives a message with its absolute path.
		if (!modelFile.canRead()) {
			throw new ParseException("Invalid file name given: " + modelFile.getAbsolutePath());
		}
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(modelClass).createUnmarshaller();
			ValidationEventCollector vec = new ValidationEventCollector();
			// The collector keeps each validation event; their messages, tagged with the file
			// name, line and column, are appended to errors after unmarshalling returns.
			unmarshaller.setEventHandler(vec);
			T model = modelClass.cast(unmarshaller.unmarshal(modelFile));
			for (ValidationEvent ve : vec.getEvents()) {
				errors.add("[" + modelFile.getName() + "](line = " + ve.getLocator().getLineNumber() + ", column = "
						+ ve.getLocator().getColumnNumber() + "): " + ve.getMessage());
			}
			return model;
		} catch (JAXBException e) {
			// A JAXB failure becomes a ParseException that carries it as its cause.
			throw new ParseException(e);
		}
	}
}
