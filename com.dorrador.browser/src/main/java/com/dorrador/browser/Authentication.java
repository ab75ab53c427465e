/*
 * Holds a user name and password fixed at construction; the getters return them unchanged, null
 * included.
 */
package com.dorrador.browser;

/**
 * A user name with its password.
 */
public class Authentication {

	private final String user;
	private final String password;

	public Authentication(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
