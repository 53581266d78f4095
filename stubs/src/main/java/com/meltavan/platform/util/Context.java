/* Stand-in for the platform's bean registry: hands on to Spring (com.meltavan.host.Beans). */
package com.meltavan.platform.util;

import com.meltavan.host.Beans;

public class Context {

    public static Object getBean(String name) {
        return Beans.context().getBean(name);
    }
}
