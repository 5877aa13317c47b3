/*
 * Callback that asks for a job to be deleted, identified by its title.
 */
package com.vallenor.controllers.jobs;

public interface IDeleteBlockedJobObserver {
	public void delete(String jobTitle);
}
