package plugin.tpnlibrarybase;

import java.util.HashMap;
import java.util.Map;

/**
 * An event for the game's runtime event handler: its name plus the entries put in it.
 */
public class RuntimeEvent {
	private final HashMap<String, Object> map = new HashMap<String, Object>();

	public RuntimeEvent(String name) {
		map.put("name", name);
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Map<String, Object> asMap() {
		return map;
	}
}
