package com.vallenor.models.gcp;

/**
 * One option of a capability; bDefault stays null when the service does not say.
 */
public class CapaValue {
	String vauleName;
	String vauleDisplayName;
	Boolean bDefault;

	public String getVauleName() {
		return vauleName;
	}

	public void setVauleName(String vauleName) {
		this.vauleName = vauleName;
	}

	public String getVauleDisplayName() {
		return vauleDisplayName;
	}

	public void setVauleDisplayName(String vauleDisplayName) {
		this.vauleDisplayName = vauleDisplayName;
	}

	public Boolean getbDefault() {
		return bDefault;
	}

	public void setbDefault(Boolean bDefault) {
		this.bDefault = bDefault;
	}
}
