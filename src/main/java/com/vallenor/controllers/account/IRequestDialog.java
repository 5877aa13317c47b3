/*
 * Callback through which account settings ask the view to show an account picker.
 */
package com.vallenor.controllers.account;

public interface IRequestDialog {
    void showAccountsSelector(Boolean stayed);
}
