package com.vallenor.controllers.account;

/**
 * This interface define the basic API to manage account info about each service,
 * it includes persist the account info into local, and load back when restart
 * application. Also it can alloc account info immediately when post document into
 * cloud storage.
 * */
public interface IAccountManager {

    /** Get current user's account info and cached. Would not delete it
     * unless close application or logout.*/
    String getCurrentAccount();

    /** Get user's password, if the service keeps one.*/
    String getCurrentPassword();
    
    /**
     * Get user's WEBAPI access key and secret. So each service has different use.
     * For Google service, use token to identify user.
     */
    String getCurrentToken();

    /**
     * Save current account info into local storage.
     * 
     * @param account The user's account.
     * @param passwd A key for some security reason.
     * @param token The access key and secret for WEB API.
     */
    void persistCurrentAccount(String account, String passwd, String token);

    /** Get user account that already be saved locally and load back.*/
    String getPersistAccount();

    /**
     * Get the token for current login user.
     * @return The token for current login user.
     */
    String getPersistToken();

    /** Cache current user's account into application.
     * 
     * @param account User's account.
     * @param passwd User's password, if the service keeps one.
     * @param token Access key and secret. For Google service, It means token. 
     */
    void saveCurrentAccount(String account, String passwd, String token);
    
}
