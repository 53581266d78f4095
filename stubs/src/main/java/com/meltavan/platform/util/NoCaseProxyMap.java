/* Stand-in for the platform's map that wraps another map so that its String keys match without regard to case. */
package com.meltavan.platform.util;

import java.util.Map;

public class NoCaseProxyMap extends NoCaseMap<String, Object> {

    public NoCaseProxyMap() {
    }

    public NoCaseProxyMap(Map m) {
        super(m);
    }
}
