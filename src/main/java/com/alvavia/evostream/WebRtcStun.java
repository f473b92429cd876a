/*
 * Immutable holder for a STUN server's URL and the username and password given with it.
 */
package com.alvavia.evostream;

public class WebRtcStun {
	public final String url;
	public final String username;
	public final String password;

	public WebRtcStun(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}
}
