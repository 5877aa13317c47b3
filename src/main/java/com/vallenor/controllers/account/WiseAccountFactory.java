/*
 * Supplies a new WiseAccountManager each time an account manager is requested.
 */
package com.vallenor.controllers.account;

public class WiseAccountFactory implements AccountFactory
{
	@Override
	public IAccountManager createAccountManager() 
	{
		return new WiseAccountManager();
	}

}
