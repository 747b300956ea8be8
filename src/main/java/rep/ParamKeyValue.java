package rep;

import java.io.Serializable;

/**
 * A parameter with a value of it, as kept in settings files.
 */
public class ParamKeyValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Parameter parameter;
	private final long value;
	private final String string;

	/** The parameter with the value it holds now. */
	public ParamKeyValue(Parameter parameter) {
		this.parameter = parameter;
		// Takes the values the parameter holds at construction; later changes to the parameter do
		// not reach it.
		this.value = parameter.value;
		this.string = parameter.string;
	}

	public Parameter getParameter() {
		return parameter;
	}

	/** Puts the value back into the parameter. */
	public void store() {
		parameter.value = value;
		parameter.string = string;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ParamKeyValue))
			return false;
		ParamKeyValue other = (ParamKeyValue) o;
		// hashCode leaves out the text. That still agrees with equals, since equal objects have
		// equal parameter and value.
		return parameter == other.parameter && value == other.value && string.equals(other.string);
	}

	@Override
	public int hashCode() {
		return parameter.hashCode() ^ Long.hashCode(value);
	}
}
