package plugin.tpnlibrarybase;

/**
 * A task sent to the game through a TPNRuntimeTaskDispatcher.
 */
public interface TPNRuntimeTask {
}
