/*
 * Holds one option read by JAXB from an option element: the value attribute, and the element's
 * text as the title.
 */
package edu.uk.reading.dm.nlg;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One option of an answer form: the value sent back and the title shown.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NlgAnswerOption {

	@XmlAttribute
	private String value;

	@XmlValue
	private String title;

	/**
	 * No-argument constructor for JAXB, leaving both fields null until reading fills them.
	 */
	private NlgAnswerOption() {
	}

	/**
	 * The title stays null until setTitle fills it.
	 */
	public NlgAnswerOption(String value) {
		this.value = value;
	}

	public NlgAnswerOption(String value, String title) {
		this.value = value;
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
