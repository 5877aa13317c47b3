/*
 * Holds a cloud printer's id, name and description as set by the code that parses the printer
 * list.
 */
package com.vallenor.models.gcp;

/**
 * A printer registered with the cloud print service.
 */
public class GCPPrinter {
	private String printerID;
	private String printerName;
	private String printerDesc;

	public String getPrinterID() {
		return printerID;
	}

	public void setPrinterID(String printerID) {
		this.printerID = printerID;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public void setPrinterDesc(String printerDesc) {
		this.printerDesc = printerDesc;
	}

	@Override
	public String toString() {
		// Adapters that render items through toString show the printer's name, or null when it is
		// unset.
		return printerName;
	}
}
