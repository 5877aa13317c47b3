package com.vallenor.controllers.account;

/** This interface is used to decouple the creation of user-specific instance. */
public interface AccountFactory {

    /**
     * It creates the IAccountManager instance of the factory's service.
     * 
     * @return The instance of IAccountManager.
     */
    IAccountManager createAccountManager();
    
}
