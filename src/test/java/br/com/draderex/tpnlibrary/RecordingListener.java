/*
 * A test listener that appends a "name step" string to a shared list for each lifecycle callback,
 * so several listeners writing to one list show the order in which they were called. The public
 * onStart hook lets a test run code, such as changing registrations, in the middle of a start
 * pass.
 */
package br.com.draderex.tpnlibrary;

import android.content.Intent;

import java.util.List;

import plugin.tpnlibrarybase.TPNActivityListener;

/**
 * Records each lifecycle step it gets as "name step"; onStart then runs the given action.
 */
public class RecordingListener implements TPNActivityListener, TPNBeforeResumeListener {
    private final String name;
    private final List<String> steps;
    public Runnable onStart = () -> {};

    public RecordingListener(String name, List<String> steps) {
        this.name = name;
        this.steps = steps;
    }

    @Override public void onCreate() { steps.add(name + " create"); }
    @Override public void onStart() { steps.add(name + " start"); onStart.run(); }
    @Override public void onBeforeResume() { steps.add(name + " beforeResume"); }
    @Override public void onResume() { steps.add(name + " resume"); }
    @Override public void onPause() { steps.add(name + " pause"); }
    @Override public void onStop() { steps.add(name + " stop"); }
    @Override public void onDestroy() { steps.add(name + " destroy"); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is recorded, as in "game result 7"; the result code and intent are
        // not kept.
        steps.add(name + " result " + requestCode);
    }
}
