package edu.uk.reading.dm.common.param;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A named parameter. Params are equal by name, so a state's declared params match a message's
 * valued ones. A param declared in a dialogue model has no values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param {

	@XmlAttribute
	private String name;

	@XmlTransient
	private ParamValue[] value;

	private Param() {
	}

	public Param(String name, String[] values) {
		this.name = name;
		if (values != null) {
			this.value = new ParamValue[values.length];
			for (int i = 0; i < values.length; i++) {
				this.value[i] = new ParamValue(values[i], null);
			}
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Null while the param is unfilled.
	 */
	public ParamValue[] getValue() {
		return value;
	}

	/**
	 * A new set with the params of both sets; where both hold a param of one name, the first set's
	 * is kept. Null sets are skipped.
	 */
	public static Set<Param> joinParams(Set<Param> params1, Set<Param> params2) {
		Set<Param> result = new HashSet<Param>();
		if (params1 != null)
			result.addAll(params1);
		if (params2 != null)
			result.addAll(params2);
		return result;
	}

	public static boolean allValuesNotNull(Set<Param> params) {
		for (Param param : params) {
			if (param.getValue() == null)
				return false;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Param && name != null && name.equals(((Param) obj).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return value == null ? name : name + "=" + Arrays.toString(value);
	}
}
