/*
 * Callbacks for submitting a file as a print job, keyed by file title, with progress, an error
 * code and a message.
 */
package com.vallenor.controllers.jobs;

public interface ISubmitJobObserver {

    public void onSubmittingBegin(String fileTitle);

    public void onSubmittingFininsh(String fileTitle);

    public void onSubmittiingFailed(String fileTitle, int errorType, String message);

    public void onSubmittingProcess(String fileTitle, int process);
}
