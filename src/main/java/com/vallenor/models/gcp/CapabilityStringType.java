package com.vallenor.models.gcp;

/**
 * A string parameter capability with its length range and default.
 */
public class CapabilityStringType extends CapabilityBase {
	int maxLength;
	int minLength;
	String def;

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setDef(String def) {
		this.def = def;
	}
}
