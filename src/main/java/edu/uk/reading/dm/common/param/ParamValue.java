package edu.uk.reading.dm.common.param;

/**
 * One value of a parameter, with an optional title shown in answer forms.
 */
public class ParamValue {

	private String value;

	private String title;

	public ParamValue(String value, String title) {
		this.value = value;
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return value;
	}
}
