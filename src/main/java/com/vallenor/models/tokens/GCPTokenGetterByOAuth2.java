/*
 * Token getter that always returns null, whatever arguments it gets.
 */
package com.vallenor.models.tokens;

public class GCPTokenGetterByOAuth2 implements ITokenGetter {

	@Override
	public String get(String un, String pwd) {
		return null;
	}
}
