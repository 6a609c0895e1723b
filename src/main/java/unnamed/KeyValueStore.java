package unnamed;

/** Represents an interface to write/read values associated with a key */
public interface KeyValueStore {

  /**
   * Keys and values are untyped Objects, so callers cast results themselves.
   */
  Object putIfAbsent(Object key, Object defaultValue);

  Object get(Object key);
}
