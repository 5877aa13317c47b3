/*
 * Mutable record of one print job, filled field by field by the code that reads jobs and read back
 * by the screens. Identity rests on jobID alone: equals and hashCode both go through
 * String.valueOf. As a result, jobs that differ in every other field still count as one in sets,
 * maps and list lookups.
 */
package com.vallenor.models.gcp;

/**
 * A print job, from the service or from the local queue; two jobs are equal when their ids are.
 */
public class GCPJob {
	private String jobID;
	private String jobStatus;
	private String jobTitle;
	private String jobType;
	private String printerID;
	private String printerName;
	private String jobFilePath;
	private String jobDisplanName;
	private String jobClassify;
	private String jobFileType;
	private String jobTime;
	private int reserved;

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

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

	public String getJobFilePath() {
		return jobFilePath;
	}

	public void setJobFilePath(String jobFilePath) {
		this.jobFilePath = jobFilePath;
	}

	public String getJobDisplanName() {
		return jobDisplanName;
	}

	public void setJobDisplanName(String jobDisplanName) {
		this.jobDisplanName = jobDisplanName;
	}

	public String getJobClassify() {
		return jobClassify;
	}

	public void setJobClassify(String jobClassify) {
		this.jobClassify = jobClassify;
	}

	public String getJobFileType() {
		return jobFileType;
	}

	public void setJobFileType(String jobFileType) {
		this.jobFileType = jobFileType;
	}

	public String getJobTime() {
		return jobTime;
	}

	public void setJobTime(String jobTime) {
		this.jobTime = jobTime;
	}

	public int getReserved() {
		return reserved;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	@Override
	public boolean equals(Object o) {
		// A null id becomes the string "null", so two jobs that both lack an id are equal; a job
		// with id job1 equals any other job1, whatever its status or title.
		return o instanceof GCPJob && String.valueOf(jobID).equals(String.valueOf(((GCPJob) o).jobID));
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, which keeps equal jobs in the same hash
		// bucket.
		return String.valueOf(jobID).hashCode();
	}
}
