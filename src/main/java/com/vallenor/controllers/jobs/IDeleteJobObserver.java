/*
 * Receives each deleted job along with whether its delete succeeded.
 */
package com.vallenor.controllers.jobs;

import com.vallenor.models.gcp.GCPJob;

public interface IDeleteJobObserver {
	void reviewJobStatus(Boolean isSuccess, GCPJob job);
}
