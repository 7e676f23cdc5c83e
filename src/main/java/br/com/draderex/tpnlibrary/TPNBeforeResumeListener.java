package br.com.draderex.tpnlibrary;

/**
 * An activity listener that is called before every listener's onResume.
 */
public interface TPNBeforeResumeListener {
	void onBeforeResume();
}
