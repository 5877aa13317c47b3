package com.vallenor.controllers.account;

/** Interface to request the authenticate results to User view.*/
public interface IRequestAuthenticate {
    /**
     * Provide authentication result to services request.
     * @param code The operate code which indicate which operation failed or success(login, refresh token, etc).
     * @param success Indicate whether the event is processed successfully.
     * */
    void requested(int code, Boolean success);
}
