package com.vallenor.controllers.account;

/** The factory class that creates the GCPAccountManager. */
public class GCPAccountFactory implements AccountFactory {

    /* @see com.vallenor.controllers.account.AccountFactory#createAccountManager() */
    public IAccountManager createAccountManager() {
        return new GCPAccountManager();
    }

}
