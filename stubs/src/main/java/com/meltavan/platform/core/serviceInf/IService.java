/* Stand-in for the platform's service interface: a service the platform calls with its arguments. */
package com.meltavan.platform.core.serviceInf;

public interface IService {
    Object doService(Object... args);
}
