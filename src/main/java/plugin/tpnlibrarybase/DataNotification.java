package plugin.tpnlibrarybase;

/**
 * A notification's payload for the game. The type is 0 for a local notification and 1 for a
 * remote one.
 */
public class DataNotification {
	private final int notificationType;
	private final String data;
	private final String messageId;

	public DataNotification(int notificationType, String data, String messageId) {
		this.notificationType = notificationType;
		this.data = data;
		this.messageId = messageId;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public String getData() {
		return data;
	}

	public String getMessageId() {
		return messageId;
	}
}
