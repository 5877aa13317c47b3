/*
 * Application subclass that acts as a shared store for the app. Each getter and setter pair holds
 * one reference that screens pass between them: the job lists, the printers, the chosen printer,
 * its capabilities, the current file and the file to submit. Setters keep the given reference as
 * it is, so later changes to a stored list are seen by every reader. The constructor records the
 * instance in a static field so that getContext can hand out the application context to code that
 * has no context of its own.
 */
package com.vallenor.view;

import android.app.Application;
import android.content.Context;

import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.models.gcp.GCPCapabilities;
import com.vallenor.models.gcp.GCPJob;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.util.DPLog;

import java.util.ArrayList;

public class DocumentPrintingApp extends Application
{
	//global variables used in all over the app
	private ArrayList<GCPJob> jobsListE;
	public ArrayList<GCPJob> getJobsListE() 
	{
		return jobsListE;
	}

	public void setJobsListE(ArrayList<GCPJob> jobsListE) 
	{
		this.jobsListE = jobsListE;
	}

	private ArrayList<GCPJob> jobsListD;
	public ArrayList<GCPJob> getJobsListD() 
	{
		return jobsListD;
	}

	public void setJobsListD(ArrayList<GCPJob> jobsListD) 
	{
		this.jobsListD = jobsListD;
	}

	private ArrayList<GCPJob> jobsListQ;
	public ArrayList<GCPJob> getJobsListQ() 
	{
		return jobsListQ;
	}

	public void setJobsListQ(ArrayList<GCPJob> jobsList) 
	{
		this.jobsListQ = jobsList;
	}

	private ArrayList<GCPPrinter> printersList;
	
	public ArrayList<GCPPrinter> getPrintersList() 
	{
		return printersList;
	}

	public void setPrintersList(ArrayList<GCPPrinter> printersList) 
	{
		this.printersList = printersList;
	}

	private GCPFile gcpFileCurrent;
	public GCPFile getGcpFileCurrent()
	{
		return gcpFileCurrent;
	}
	
	public void setGcpFileCurrent(GCPFile gcpFileCurrent) 
	{
		this.gcpFileCurrent = gcpFileCurrent;
	}
	
	private GCPPrinter printer;
	
	public GCPPrinter getPrinter() 
	{
		return printer;
	}
	
	public void setPrinter(GCPPrinter printer) 
	{
		this.printer = printer;
	}
	
	private GCPCapabilities caps;
	public GCPCapabilities getCaps() 
	{
		return caps;
	}
	
	public void setCaps(GCPCapabilities caps) 
	{
		this.caps = caps;
	}
	
	private GCPFile gcpFileForSubmit;
	public GCPFile getGcpFileForSubmit() 
	{
		return gcpFileForSubmit;
	}
	
	public void setGcpFileForSubmit(GCPFile gcpFileForSubmit) 
	{
		this.gcpFileForSubmit = gcpFileForSubmit;
	}
	
	/**
	 * Set once by the constructor, which Android runs when it creates the application; getContext
	 * returns null before that.
	 */
	private static DocumentPrintingApp instance;
	
	public DocumentPrintingApp()
	{
		instance = this;
		DPLog.on();
	}
	
	public static Context getContext()
	{
		return instance;
	}
}
