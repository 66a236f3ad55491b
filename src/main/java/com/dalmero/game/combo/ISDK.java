/*
 * Contract for the two requests a platform bridge must serve: login and payment.
 */
package com.dalmero.game.combo;

public interface ISDK {
	public void login();
	public void pay(String jsonString);
}
