/*
 * Supplies a new WritelyAccountManager whenever an account manager is requested.
 */
package com.vallenor.controllers.account;

public class WritelyAccountFactory implements AccountFactory
{
	@Override
	public IAccountManager createAccountManager() 
	{
		return new WritelyAccountManager();
	}

}
