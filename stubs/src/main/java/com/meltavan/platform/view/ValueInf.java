/* Stand-in for the platform's interface of a configurable part: the host hands it each setting through setValue. */
package com.meltavan.platform.view;

public interface ValueInf {
    void setValue(String key, String value);
}
