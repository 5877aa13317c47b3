package com.vallenor.models.gcp;

/**
 * An integer parameter capability with its range and default.
 */
public class CapabilityIntType extends CapabilityBase {
	int max;
	int min;
	int def;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getDef() {
		return def;
	}

	public void setDef(int def) {
		this.def = def;
	}
}
