/*
 * Hands a TPNRuntimeTask over to be delivered to the game.
 */
package plugin.tpnlibrarybase;

public interface TPNRuntimeTaskDispatcher {
	void send(TPNRuntimeTask task);
}
