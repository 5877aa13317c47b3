/*
 * Common contract: get(user, password) returns a token string.
 */
package com.vallenor.models.tokens;

public interface ITokenGetter {
	String get(String un, String pwd);
}
