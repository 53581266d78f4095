/*
 * Contract for pluggable services: doServie runs the service on a parameter map, getDesc describes
 * it and getId gives the key it is looked up by.
 */
package com.meltavan.a6.finance.business.service;

import java.util.Map;

public interface IService {

	Object doServie(Map param);
	
	String getDesc();
	
	String getId();
}
