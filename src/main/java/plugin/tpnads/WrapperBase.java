package plugin.tpnads;

import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * A group of Lua functions of an ad network's module.
 */
public interface WrapperBase {
    /**
     * Adds this wrapper's Lua functions to the module's.
     */
    void addFunctions(ArrayList<NamedJavaFunction> wrapperFunctions);

    /**
     * Forgets the game's functions, when the activity is destroyed.
     */
    void discardReferences();
}
