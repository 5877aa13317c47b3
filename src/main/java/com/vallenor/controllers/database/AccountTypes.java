/*
 * Lists the account kinds; DatabaseImpl writes the GOOGLECLOUDPRINT name into the AccountType
 * column.
 */
package com.vallenor.controllers.database;

public enum AccountTypes {

	GOOGLECLOUDPRINT,
	GOOGLEDOCS,
}
