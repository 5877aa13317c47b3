/*
 * Job status names; jobs and database rows are matched by comparing against these names with
 * toString.
 */
package com.vallenor.controllers.jobs;

public enum JOBSTATUS {
	DONE,
    ERROR,
    WAITING,
    IN_PROGRESS,
    TRANSFER
}
