/*
 * Stand-in for the platform's map whose String keys match without regard to case; it keeps the
 * case of the first key put and the order of insertion. Rows of DbSvr and the DataMsgBus use it.
 */
package com.meltavan.platform.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NoCaseMap<K, V> extends LinkedHashMap<K, V> {

    private Map<String, Object> keys = new HashMap<String, Object>();

    public NoCaseMap() {
    }

    public NoCaseMap(Map m) {
        if (m != null) {
            putAll(m);
        }
    }

    private Object lookup(Object key) {
        if (key instanceof String) {
            Object k = keys.get(((String) key).toLowerCase());
            return k == null ? key : k;
        }
        return key;
    }

    public V get(Object key) {
        return super.get(lookup(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(lookup(key));
    }

    public V put(K key, V value) {
        Object k = lookup(key);
        if (key instanceof String && !super.containsKey(k)) {
            keys.put(((String) key).toLowerCase(), key);
            k = key;
        }
        return super.put((K) k, value);
    }

    public void putAll(Map m) {
        for (Object e : m.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            put((K) entry.getKey(), (V) entry.getValue());
        }
    }

    public V remove(Object key) {
        Object k = lookup(key);
        if (key instanceof String) {
            keys.remove(((String) key).toLowerCase());
        }
        return super.remove(k);
    }

    public void clear() {
        keys.clear();
        super.clear();
    }

    public Object clone() {
        NoCaseMap<K, V> copy = (NoCaseMap<K, V>) super.clone();
        copy.keys = new HashMap<String, Object>(keys);
        return copy;
    }
}
