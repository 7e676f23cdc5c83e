package plugin.tpnlibrarybase;

/**
 * A listener registered with TPNEnvironmentBase.registerPermissionListeners.
 */
public interface TPNPermissionListener {
}
