/* Stand-in for the platform's interface of a plug-in that takes other plug-ins mounted on it (configured under it). */
package com.meltavan.platform.core;

public interface ExtendPoint {
    void mountPlugin(Object plugin);
}
