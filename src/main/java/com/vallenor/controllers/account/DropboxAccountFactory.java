package com.vallenor.controllers.account;

/** The factory class that creates the DropboxAccountManager instance. */ 
public class DropboxAccountFactory implements AccountFactory {

    /* @see com.vallenor.controllers.account.AccountFactory#createAccountManager() */
    public IAccountManager createAccountManager() {
        return new DropboxAccountManager();
    }

}
