package plugin.tpnlibrarybase;

/**
 * A function of the game that Java code calls with plain values.
 */
public interface Callback {
	void invokeWith(Object... args);
	void invokeWithDirectly(Object... args);
	void invokeWithArray(Object[] args);
}
