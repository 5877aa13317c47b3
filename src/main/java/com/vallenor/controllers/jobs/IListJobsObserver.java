/*
 * Callbacks for a job listing: a begin, then either a finish with jobs split into three status
 * groups or a failure code.
 */
package com.vallenor.controllers.jobs;

import com.vallenor.models.gcp.GCPJob;

import java.util.ArrayList;

public interface IListJobsObserver {

	public void onListingBegin();

    public void onListingFinish(ArrayList<GCPJob> successJobs, ArrayList<GCPJob> failedJobs, ArrayList<GCPJob> queuedJobs);

    public void onListingFailed(int errorType);
}
