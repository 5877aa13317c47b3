/*
 * Outcomes of a job delete; delete observers treat only ACTIONISOK as success.
 */
package com.vallenor.controllers.jobs;

public enum GCPJOBERROR {
	TOKENEISNULL,
    TOKENORNETWORKERROR,
    JOBISNULL,
    UNKOWNERROR,
    ACTIONISOK
}
