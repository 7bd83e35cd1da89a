/*
 * Builds a placeholder NLG model from the dialogue model. It loads the dialogue model file and
 * turns every NLG expression named by any state into an NLG pattern keyed by that expression's
 * text. It then writes the patterns as formatted XML to the NLG model file, and each generated
 * pattern holds the same single-space template.
 */
package edu.uk.reading.tools;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.model.ModelLoader;
import edu.uk.reading.dm.model.ParseException;
import edu.uk.reading.dm.nlg.NlgExpression;
import edu.uk.reading.dm.nlg.NlgModel;
import edu.uk.reading.dm.nlg.NlgPattern;
import edu.uk.reading.dm.states.DMState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class EmptyNlgCreator {
	
	/**
	 * Shared by every generated pattern; the static block sets its text to a single space before
	 * the list wraps it, so all patterns marshal to the same one-expression template.
	 */
	private static final NlgExpression emptyExpression = new NlgExpression();
	private static final List<NlgExpression> emptyTemplate;
	
	static {
		emptyExpression.setPattern(" ");
		emptyTemplate = Collections.singletonList(emptyExpression);
	}

	public static void main(String[] args) {
		File dialogueModels = new File("inform-dialogue-model.xml");
		File nlgModels = new File("inform-nlg-model.xml");
		ModelLoader.ParseResult parseResult = null;
		try {
			parseResult = ModelLoader.load(LanguageCode.DEFAULT, true, dialogueModels);

			for (String error: parseResult.getErrors()) {
				System.err.println("Error: " + error);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only a ParseException leaves the result null; errors reported inside the result are
		// printed but do not stop the output file from being written.
		if (parseResult != null) {
			try {
				NlgModel nlgModel = new NlgModel();
				List<NlgPattern> patterns = new LinkedList<NlgPattern>();
				for (DMState state: parseResult.getDialogueModel().getAllStates()) {
					for (NlgExpression expression: state.getNlgPatterns()) {
						NlgPattern nlgPattern = new NlgPattern();
						// The expression's text becomes the ID with no check for repeats, so two
						// states naming the same text yield two patterns with equal IDs.
						nlgPattern.setPatternID(expression.getPattern());
						nlgPattern.setNlgPattern(emptyTemplate);
						patterns.add(nlgPattern);
					}
				}
				nlgModel.addNlgPatterns(patterns);
				PrintWriter output = new PrintWriter(nlgModels);
				output.println(toXML(nlgModel));
				output.close();
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String toXML(NlgModel nlgModel) {
		StringWriter writer = new StringWriter();
		toXML(nlgModel, writer);
		// If marshalling failed, its stack trace has been printed and the string holds only what
		// was written before the failure, possibly nothing.
		String result = writer.toString();
		try {
			writer.close();
		} catch (IOException e) {
			// ignore irrelevant
		}
		return result;
	}
	
	public static void toXML(NlgModel nlgModel, Writer writer) {
		try {
			JAXBContext xmlContext = JAXBContext.newInstance(nlgModel.getClass());
			Marshaller m = xmlContext.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.marshal(nlgModel, writer);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

}
