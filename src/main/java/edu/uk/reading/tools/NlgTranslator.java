/*
 * Machine-translates NLG models between languages. For each entry in translatedModels it reads the
 * source-language model file and sends each expression pattern, answer description and answer
 * option title to the Translate client. It replaces the text in place, echoing "original ->
 * translation", and writes the changed model to the target-language file. The client ID and secret
 * come from the first two arguments and are set before any call. One error list is shared by
 * parsing and saving; printErrors ends the process with status 1 once it is non-empty, and any
 * exception does the same.
 */
package edu.uk.reading.tools;

import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import edu.uk.reading.dm.common.LanguageCode;
import edu.uk.reading.dm.model.ParseException;
import edu.uk.reading.dm.nlg.NlgAnswer;
import edu.uk.reading.dm.nlg.NlgAnswerOption;
import edu.uk.reading.dm.nlg.NlgExpression;
import edu.uk.reading.dm.nlg.NlgModel;
import edu.uk.reading.dm.nlg.NlgPattern;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;

public class NlgTranslator {
	
	/**
	 * Converts the program's language codes to the Translate library's Language values; a code not
	 * added here looks up as null.
	 */
	private static final Map<LanguageCode, Language> languageConversionMap = new HashMap<LanguageCode, Language>();
	static {
		languageConversionMap.put(LanguageCode.EN, Language.ENGLISH);
		languageConversionMap.put(LanguageCode.DE, Language.GERMAN);
		languageConversionMap.put(LanguageCode.ES, Language.SPANISH);
		languageConversionMap.put(LanguageCode.RO, Language.ROMANIAN);
	}
	
	/**
	 * Each tuple is read by position in main as source code, target code and file-name pattern;
	 * the same pattern, passed to CommonUtils.file with each code, gives both the input and the
	 * output file.
	 */
	private static List<Object[]> translatedModels = CommonUtils.list(
			CommonUtils.tuple(LanguageCode.EN, LanguageCode.RO, "inform-nlg-model.%s.xml"),
			CommonUtils.tuple(LanguageCode.EN, LanguageCode.RO, "request-nlg-model.%s.xml")
		);

	public static void main(String[] args) {
		Translate.setClientId(args[0]);
		Translate.setClientSecret(args[1]);
		List<String> errors = new LinkedList<String>();
		for (Object[] translationItem: translatedModels) {
			LanguageCode sourceLanguageCode = (LanguageCode)translationItem[0];
			LanguageCode targetLanguageCode = (LanguageCode)translationItem[1];
			File sourceModelFile = CommonUtils.file((String)translationItem[2], sourceLanguageCode.getLanguageCode());
			File targetModelFile = CommonUtils.file((String)translationItem[2], targetLanguageCode.getLanguageCode());
			Language srcLanguage = languageConversionMap.get(sourceLanguageCode);
			Language tgtLanguage = languageConversionMap.get(targetLanguageCode);
			try {
				NlgModel nlgModel = parseNlgModel(sourceModelFile, errors);
				printErrors(errors);
				// Patterns with no expression list or no answer list skip that part, and only
				// expressions and descriptions with non-null text are sent for translation.
				for (NlgPattern pattern: nlgModel.getNlgPatterns()) {
					if (pattern.getNlgPattern() != null) {
						for (NlgExpression nlgExpression: pattern.getNlgPattern()) {
							if (nlgExpression.getPattern() != null) {
								String expr = Translate.execute(nlgExpression.getPattern(), srcLanguage, tgtLanguage);
								System.out.println(nlgExpression.getPattern() + " -> " + expr);
								nlgExpression.setPattern(expr);
							}
						}
					}
					if (pattern.getAnswerList() != null) {
						for (NlgAnswer nlgAnswer: pattern.getAnswerList()) {
							if (nlgAnswer.getDescription() != null) {
								String expr = Translate.execute(nlgAnswer.getDescription(), srcLanguage, tgtLanguage);
								System.out.println(nlgAnswer.getDescription() + " -> " + expr);
								nlgAnswer.setDescription(expr);
							}
							if (nlgAnswer.getOptions() != null) {
								for (NlgAnswerOption nlgAnswerOption: nlgAnswer.getOptions()) {
									String expr = Translate.execute(nlgAnswerOption.getTitle(), srcLanguage, tgtLanguage);
									System.out.println(nlgAnswerOption.getTitle() + " -> " + expr);
									nlgAnswerOption.setTitle(expr);
								}
							}
						}
					}
				}
				// Saving follows the translation of every text in this model, so an exception from
				// any translation call ends the run before this target file is written.
				saveNlgModel(nlgModel, targetModelFile, errors);
				printErrors(errors);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}
	
	/**
	 * Prints every collected error and then exits with status 1, so a parse or save problem ends
	 * the run before the next model is handled.
	 */
	private static void printErrors(List<String> errors) {
		if (!errors.isEmpty()) {
			for (String error: errors) {
				System.err.println(error);
			}
			System.exit(1);
		}
	}
	
	private static NlgModel parseNlgModel(File nlgModelFile, List<String> errors) throws ParseException {
		if (nlgModelFile.canRead()) {
			// The reader is closed once parsing returns or fails; an IOException from opening or
			// closing it is wrapped in a ParseException.
			try (Reader nlgModelReader = new FileReader(nlgModelFile)) {
				return parseModel(nlgModelReader, NlgModel.class, errors, nlgModelFile.getName());
			} catch (IOException e) {
				throw new ParseException(e);
			}
		} else {
			throw new ParseException("Invalid file name given: " + nlgModelFile.getAbsolutePath());
		}
	}
	
	private static <T> T parseModel(Reader sourceCode, Class<T> modelClass, List<String> errors, String source) 
	throws ParseException {
		try {
			JAXBContext context = JAXBContext.newInstance(modelClass);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			ValidationEventCollector vec = new ValidationEventCollector();
			// The collector records each validation event and lets unmarshalling go on, so all
			// problems are reported together after parsing rather than only the first.
			unmarshaller.setEventHandler(vec);
			T model = (T)unmarshaller.unmarshal(sourceCode);
			if (vec.hasEvents()) {
		        for(ValidationEvent ve: vec.getEvents()) {
		        	String msg = ve.getMessage();
		        	ValidationEventLocator vel = ve.getLocator();
		        	int line = vel.getLineNumber();
		        	int column = vel.getColumnNumber();
		            errors.add("[" + source + "](line = " + line + ", column = " + column + "): " + msg);
		        }
			}
			return model;
		} catch (JAXBException e) {
			throw new ParseException(e);
		}
	}

	private static void saveNlgModel(NlgModel nlgModel, File modelFile, List<String> errors) throws ParseException {
		try {
			JAXBContext context = JAXBContext.newInstance(nlgModel.getClass());
			Marshaller marshaller = context.createMarshaller();
			ValidationEventCollector vec = new ValidationEventCollector();
			marshaller.setEventHandler(vec);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			// The file is written before the events are checked, so a model with validation events
			// is still saved and only afterwards reported.
			marshaller.marshal(nlgModel, modelFile);
			if (vec.hasEvents()) {
		        for(ValidationEvent ve: vec.getEvents()) {
		        	String msg = ve.getMessage();
		        	ValidationEventLocator vel = ve.getLocator();
		        	int line = vel.getLineNumber();
		        	int column = vel.getColumnNumber();
		            errors.add("[" + modelFile.getName() + "](line = " + line + ", column = " + column + "): " + msg);
		        }
				
			}
		} catch (JAXBException e) {
			throw new ParseException(e);
		}
	}

}
