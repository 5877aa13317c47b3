/*
 * Declares listing one account's jobs in one status as GCPJob objects.
 */
package com.vallenor.controllers.database;

import com.vallenor.controllers.jobs.JOBSTATUS;
import com.vallenor.models.gcp.GCPJob;

import java.util.ArrayList;

public interface IDatabaseJoblist {
	ArrayList<GCPJob> getJobs(String account, JOBSTATUS jobs);
}
