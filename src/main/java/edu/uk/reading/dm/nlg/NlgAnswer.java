package edu.uk.reading.dm.nlg;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An answer form for the param paramName: a choice of one (single) or more (multiple) options,
 * or a text field (freeInput). With a sourceParam, the options are the values of that output
 * param instead of the listed ones.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NlgAnswer {

	public enum AnswerType {
		single, multiple, freeInput
	}

	@XmlAttribute
	private AnswerType type;

	@XmlAttribute
	private String paramName;

	@XmlAttribute
	private String sourceParam;

	@XmlElement
	private String description;

	@XmlElement(name = "option")
	private List<NlgAnswerOption> options;

	public AnswerType getType() {
		return type;
	}

	public String getParamName() {
		return paramName;
	}

	public String getSourceParam() {
		return sourceParam;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<NlgAnswerOption> getOptions() {
		return options;
	}
}
