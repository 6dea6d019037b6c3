/*
 * Wraps a HashMap of named parameters whose put, putAll and merge return the same instance, so
 * calls can be chained; forEach passes every entry to a ParamVisitor.
 */
package app.upload.crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A map of named parameters with chainable setters.
 */
public final class ParamMap {
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Callback for forEach, called once per entry in HashMap iteration order, which is
     * unspecified.
     */
    public interface ParamVisitor {
        void accept(String key, Object value);
    }

    public ParamMap() {
    }

    public ParamMap put(String key, Object value) {
        this.params.put(key, value);
        return this;
    }

    public ParamMap putAll(Map<String, String> newMap) {
        params.putAll(newMap);
        return this;
    }

    /**
     * Copies the other map's entries in; on a duplicate key the argument's value replaces this
     * one's.
     */
    public ParamMap merge(ParamMap paramMap) {
        this.params.putAll(paramMap.params);
        return this;
    }

    /**
     * Shares the other instance's backing map rather than copying it, so later puts through either
     * are seen by both; null starts an empty map.
     */
    public ParamMap(ParamMap paramMap) {
        if (paramMap != null) {
            this.params = paramMap.params;
            return;
        } else {
            this.params = new HashMap<String, Object>();
        }
    }

    public void forEach(ParamVisitor visitor) {
        Set<Entry<String, Object>> entrySet = params.entrySet();
        for (Entry<String, Object> entry : entrySet) {
            visitor.accept(entry.getKey(), entry.getValue());
        }
    }

    public Object get(String name) {
        return params.get(name);
    }
}
