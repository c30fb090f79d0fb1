package com.allavik.util;

/**
 * One name-value pair of a gateway message.
 */
public class Nvp {
	private final String name;
	private final Object value;

	public Nvp(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Reads "name=value", split at the first '='. Without '=' the whole text is the name and the
	 * value is empty.
	 */
	public static Nvp load(String nvp) {
		int equalsIndex = nvp.indexOf('=');
		if (equalsIndex < 0) {
			return new Nvp(nvp, "");
		}
		return new Nvp(nvp.substring(0, equalsIndex), nvp.substring(equalsIndex + 1));
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
