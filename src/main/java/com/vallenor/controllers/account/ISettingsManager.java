package com.vallenor.controllers.account;

/**
 * Define the standard API for process account data settings.
 * Each account default works as four steps:
 * 1. Register an account the the user interface.
 * 2. Generate a token so that it can communicate with server.
 * 3. Manage local data access contract with this token.
 * 4. Support automatically flex the token when it's out of time.
 */
public interface ISettingsManager {
    
    /**
     * It let user can save their account into local storage, it can avoid input 
     * user/password again and again. It includes two steps. First, validate the account.
     * Second,cache the account info into local temporarily, if user checked the stayed button,
     * it will write the account into storage.
     * 
     * @param account User account like "user@example.com"
     * @param passwd User's password.
     * @param isStayedIn Indicate if the account would like be cherished into shared preference.
     * Can only has one permanent account in application.
     */
    void saveAccount(String account, String passwd, Boolean isStayedIn);
    
    /**
     * Other process work when it should.
     * @param args The additional params.
     */
    void saveOthers(String... args);
}
