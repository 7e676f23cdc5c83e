/*
 * Static hub for the plugin that holds the current activity, the activity and permission listener
 * sets, and a runtime event dispatcher. A caller marks iteration over a listener set with
 * iteratingOver...(true). Any register or unregister made until false is passed goes into pending
 * sets, so the live set never changes while being iterated. Runtime events queue until a
 * dispatcher is installed, are then flushed in order, and go directly to the dispatcher after
 * that. Both listener kinds draw their return values from one shared counter.
 */
package plugin.tpnlibrarybase;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public abstract class TPNEnvironmentBase {
	private static GameActivityInterface currentActivity;
	private static TPNRuntimeTaskDispatcher taskDispatcher;
    /**
     * This list is null exactly while a dispatcher is installed, and holds queued events
     * otherwise.
     */
    private static ArrayList<RuntimeEvent> pendingRuntimeEvents = new ArrayList<RuntimeEvent>();
    private static Callback runtimeEventDispatcher;
    /**
     * Each registration returns the next value of this counter, whichever listener kind it is. For
     * example, a first activity listener gets 0 and a following permission listener gets 1.
     */
    private static int requestCodeOffset = 0;
    
	private static boolean processingActivityListeners = false;
	protected static HashSet<TPNActivityListener> activityListeners = new HashSet<TPNActivityListener>();
	protected static HashSet<TPNActivityListener> pendingUnregisterActivityListeners = new HashSet<TPNActivityListener>();
	protected static HashSet<TPNActivityListener> pendingRegisterActivityListeners = new HashSet<TPNActivityListener>();

	private static boolean processingPermissionListeners = false;
	protected static HashSet<TPNPermissionListener> permissionListeners = new HashSet<TPNPermissionListener>();
	protected static HashSet<TPNPermissionListener> pendingUnregisterPermissionListeners = new HashSet<TPNPermissionListener>();
	protected static HashSet<TPNPermissionListener> pendingRegisterPermissionListeners = new HashSet<TPNPermissionListener>();
	
	public static void setCurrentActivity(GameActivityInterface activity) { currentActivity = activity; }
	public static GameActivityInterface getActivity() { return currentActivity; }
	/**
	 * setCurrentActivity must have been called first, or this throws a NullPointerException on the
	 * null activity.
	 */
	public static void runOnUiThread(Runnable runnable) { currentActivity.runOnUiThread(runnable); }

	@Deprecated
	public static void setRuntimeTaskDispatcher(TPNRuntimeTaskDispatcher dispatcher) { taskDispatcher = dispatcher; }
    @Deprecated
	public static void dispatchTask(TPNRuntimeTask task) {
		if (taskDispatcher != null)
			taskDispatcher.send(task);
		else
			Log.e("TPLibrary", "Calling dispatch task before initializing");
	}
    
	/**
	 * Registering the same listener twice leaves one entry in the HashSet, but the counter still
	 * advances and returns a new value.
	 */
	public static int registerActivityListeners(TPNActivityListener activityListener) {
		if (!processingActivityListeners)
			activityListeners.add(activityListener);
		else
			pendingRegisterActivityListeners.add(activityListener);

		// The counter increments first, and its old value is returned.
		requestCodeOffset++;
		return requestCodeOffset - 1;
	}

	public static void unregisterActivityListeners(TPNActivityListener activityListener) {
		if (!processingActivityListeners)
			activityListeners.remove(activityListener);
		else
			pendingUnregisterActivityListeners.add(activityListener);
	}

	/**
	 * Passing false applies pending removals before pending additions. A listener that was
	 * unregistered and then re-registered during the same pass therefore ends up present.
	 */
	protected static void iteratingOverActivityListeners(boolean value) {
		processingActivityListeners = value;
		if (!processingActivityListeners) {
			if (!pendingUnregisterActivityListeners.isEmpty()) {
				activityListeners.removeAll(pendingUnregisterActivityListeners);
				pendingUnregisterActivityListeners.clear();
			}

			if (!pendingRegisterActivityListeners.isEmpty()) {
				activityListeners.addAll(pendingRegisterActivityListeners);
				pendingRegisterActivityListeners.clear();
			}
		}
	}
	
	public static int registerPermissionListeners(TPNPermissionListener listener) {
		if (!processingPermissionListeners)
			permissionListeners.add(listener);
		else
			pendingRegisterPermissionListeners.add(listener);

		requestCodeOffset++;
		return requestCodeOffset - 1;
	}

	public static void unregisterPermissionListeners(TPNPermissionListener listener) {
		if (!processingPermissionListeners)
			permissionListeners.remove(listener);
		else
			pendingUnregisterPermissionListeners.add(listener);
	}
	
	/**
	 * Works the same way as the activity variant, but is public.
	 */
	public static void iteratingOverPermissionListeners(boolean value) {
		processingPermissionListeners = value;
		if (!processingPermissionListeners) {
			if (!pendingUnregisterPermissionListeners.isEmpty()) {
				permissionListeners.removeAll(pendingUnregisterPermissionListeners);
				pendingUnregisterPermissionListeners.clear();
			}

			if (!pendingRegisterPermissionListeners.isEmpty()) {
				permissionListeners.addAll(pendingRegisterPermissionListeners);
				pendingRegisterPermissionListeners.clear();
			}
		}
	}

    /**
     * Maps 0 to "local" and 1 to "remote"; any other value, such as 2, throws.
     */
    protected static String convertNotificationTypeToString(int notificationType) {
        switch (notificationType) {
            case 0:
                return "local";
            case 1:
                return "remote";
        }
        throw new RuntimeException("Unknown notificationType: " + notificationType);
    }

    public static void dispatchLaunchNotificationEvent(DataNotification data) {
        RuntimeEvent event = new RuntimeEvent("_launchNotification");
        event.put("type", convertNotificationTypeToString(data.getNotificationType()));
        event.put("messageId", data.getMessageId());
        dispatchRuntimeEvent(event);
    }

    /**
     * The class lock keeps queueing and dispatching from interleaving with a dispatcher swap. The
     * method returns false only when there is neither a dispatcher nor a queue.
     */
    public static boolean dispatchRuntimeEvent(RuntimeEvent event) {
        synchronized (TPNEnvironmentBase.class) {
            if (runtimeEventDispatcher != null) {
                runtimeEventDispatcher.invokeWithDirectly(new Object[] { event.asMap() });
            } else {
                if (pendingRuntimeEvents == null)
                    return false;
                pendingRuntimeEvents.add(event);
            }
        }
        return true;
    }

    public static void changeRuntimeEventDispatcher(Callback dispatcher) {
        synchronized (TPNEnvironmentBase.class) {
            // Returning early when the dispatcher is unchanged means the queue is neither reset
            // nor flushed twice.
            if (dispatcher == runtimeEventDispatcher) {
                return;
            }

            runtimeEventDispatcher = dispatcher;
            if (dispatcher == null) {
                // Clearing the dispatcher starts a new empty queue, so later events wait for the
                // next dispatcher.
                pendingRuntimeEvents = new ArrayList<RuntimeEvent>();
            } else {
                // Queued events are delivered in insertion order. The list is then nulled, so
                // later events bypass queueing.
                if (pendingRuntimeEvents != null) {
                    Iterator<RuntimeEvent> iterator = pendingRuntimeEvents.iterator();
                    while (iterator.hasNext()) {
                        RuntimeEvent event = iterator.next();
                        runtimeEventDispatcher.invokeWithDirectly(new Object[] { event.asMap() });
                    }
                    pendingRuntimeEvents = null;
                }
            }
        }
    }
}
