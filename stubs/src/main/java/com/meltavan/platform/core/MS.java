/*
 * Stand-in for the platform's service caller: the service of an id such as "A3.OPENINITPARAM" is
 * the Spring bean of that name (an IService, from classpath*:beans/*.xml), called with the
 * arguments given.
 */
package com.meltavan.platform.core;

import com.meltavan.platform.core.serviceInf.IService;
import com.meltavan.platform.util.Context;

public class MS {

    private final String serviceId;

    public MS(String serviceId) {
        this.serviceId = serviceId;
    }

    public Object doService(Object... params) {
        return ((IService) Context.getBean(serviceId)).doService(params);
    }
}
