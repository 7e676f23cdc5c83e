/*
 * Checks TPNEnvironment's rules by subclassing it, on plain Java. Runtime events queue until a
 * dispatcher is set. Listener changes made during a lifecycle pass apply only from the next pass.
 * Activity and permission listeners take request codes from one counter. The @After hook empties
 * both inherited listener collections so registrations from one test are not seen by the next.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNPermissionListener;

/**
 * The rules of the TPN environment, on plain Java.
 */
public class TPNEnvironmentTest extends TPNEnvironment {
    /**
     * The returned Callback records the "name" entry of the map given as the first argument to
     * invokeWithDirectly; the other two invoke methods do nothing, so only deliveries through that
     * method show up.
     */
    private static Callback recorder(List<Object> names) {
        return new Callback() {
            @Override public void invokeWith(Object... args) {}
            @Override public void invokeWithArray(Object[] args) {}
            @Override public void invokeWithDirectly(Object... args) {
                names.add(((Map<?, ?>) args[0]).get("name"));
            }
        };
    }

    @Test
    public void eventsQueueUntilTheFirstDispatcherAndANullDispatcherStartsAFreshQueue() {
        List<Object> first = new ArrayList<>(), second = new ArrayList<>();
        dispatchRuntimeEvent(new RuntimeEvent("a"));
        dispatchRuntimeEvent(new RuntimeEvent("b"));
        // Setting the first dispatcher delivers the queued a and b before c is sent, giving a, b,
        // c in that order.
        changeRuntimeEventDispatcher(recorder(first));
        dispatchRuntimeEvent(new RuntimeEvent("c"));
        assertEquals(List.of("a", "b", "c"), first);

        changeRuntimeEventDispatcher(recorder(second));
        changeRuntimeEventDispatcher(null);
        // With a null dispatcher the event is still accepted (true) and held for whichever
        // dispatcher is set next.
        assertTrue(dispatchRuntimeEvent(new RuntimeEvent("d")));
        changeRuntimeEventDispatcher(null);
        // Only d reaches the second recorder, and first stays at three events, so nothing sent
        // after first was replaced ever reached it.
        changeRuntimeEventDispatcher(recorder(second));
        assertEquals(List.of("d"), second);
        assertEquals(3, first.size());
        changeRuntimeEventDispatcher(null);
    }

    @Test
    public void listenersChangedDuringAPassTakeEffectAfterIt() {
        List<String> steps = new ArrayList<>();
        RecordingListener a = new RecordingListener("a", steps);
        RecordingListener b = new RecordingListener("b", steps);
        RecordingListener c = new RecordingListener("c", steps);
        // Runs inside the start pass: removes a and b, adds c and re-adds b; none of this may
        // change who receives the current onStart.
        a.onStart = () -> {
            unregisterActivityListeners(a);
            registerActivityListeners(c);
            unregisterActivityListeners(b);
            registerActivityListeners(b);
        };
        registerActivityListeners(a);
        registerActivityListeners(b);

        onStart();
        // Compared as sets, so order within the pass is not checked; a and b both start and c,
        // added mid-pass, does not.
        assertEquals(new TreeSet<>(List.of("a start", "b start")), new TreeSet<>(steps));
        steps.clear();
        onResume();
        // On the next pass a is gone and b and c are both called; the first two entries must be
        // the two beforeResume steps, ahead of either resume.
        assertEquals(List.of("b beforeResume", "c beforeResume"), steps.subList(0, 2).stream().sorted().toList());
        assertEquals(new TreeSet<>(List.of("b resume", "c resume")), new TreeSet<>(steps.subList(2, 4)));
    }

    @Test
    public void activityAndPermissionListenersShareOneRequestCodeCounter() {
        int offset = registerActivityListeners(new RecordingListener("a", new ArrayList<>()));
        // Each registration returns the next request code, so a permission listener registered
        // between two activity listeners gets offset + 1.
        assertEquals(offset + 1, registerPermissionListeners(new TPNPermissionListener() {}));
        assertEquals(offset + 2, registerActivityListeners(new RecordingListener("b", new ArrayList<>())));
    }

    @After
    public void clearListeners() {
        activityListeners.clear();
        permissionListeners.clear();
    }
}
