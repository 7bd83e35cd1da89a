package edu.uk.reading.dm.common;

/**
 * Languages of the NLG models. DEFAULT stands for the models without a language in their file
 * name, and has no code.
 */
public enum LanguageCode {
	DEFAULT(null), EN("en"), DE("de"), ES("es"), RO("ro");

	private final String languageCode;

	private LanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * The ISO 639-1 code, as used in the NLG model file names, for example "en".
	 */
	public String getLanguageCode() {
		return languageCode;
	}
}
