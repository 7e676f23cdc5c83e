package br.com.draderex.notifications;

import plugin.tpnlibrarybase.DataNotification;

/**
 * A notification for the tray: the payload the game gets when it is tapped, its title and body.
 */
public class TrayNotification {
	final DataNotification dataNotification;
	final String title;
	final String body;

	/**
	 * The last four values are further settings that the one caller, MessageListenerService,
	 * leaves unset (null, null, false, null); nothing here applies them.
	 */
	public TrayNotification(DataNotification dataNotification, String title, String body,
			String sound, String image, boolean silent, String group) {
		this.dataNotification = dataNotification;
		this.title = title;
		this.body = body;
	}
}
