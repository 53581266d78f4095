/*
 * Registry that creates one instance of each class named by ServiceRegister through reflection and
 * maps it by its getId. Classes that fail to load or construct are recorded with their exception
 * message instead. init builds both maps to the side and then assigns them to volatile fields, so
 * a lookup never sees a half-filled map.
 */
package com.meltavan.a6.finance.business.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServicePool {

	private ServiceRegister serviceConfig;
	private volatile Map<String, String> initServiceErr;
	private volatile Map<String, IService> servicepool;

	private ServicePool() {
		init();
	}

	/**
	 * Synchronized so concurrent reloads do not interleave.
	 */
	public synchronized void init() {
		serviceConfig = new ServiceRegister();
		initServices();
	}

	private void initServices() {
		List<String> registerServiceClassList = serviceConfig.getRegisterServices();
		Map<String, String> newInitServiceErr = new HashMap<String, String>();
		Map<String, IService> newServicepool = new HashMap<String, IService>();
		for (String serviceClass : registerServiceClassList) {
			try {
				IService service = (IService) Class.forName(serviceClass).newInstance();
				// A later class with the same id replaces an earlier one.
				newServicepool.put(service.getId(), service);
			} catch (Exception e) {
				newInitServiceErr.put(serviceClass, e.getMessage());
			}
		}
		initServiceErr = newInitServiceErr;
		servicepool = newServicepool;
	}

	/**
	 * Eager singleton, so the first registry is built when the class initializes.
	 */
	private static final ServicePool instance = new ServicePool();

	public static void reload() {
		instance.init();
	}
	
	@SuppressWarnings("rawtypes")
	public static Object doService(String serviceId, Map param) {
		IService service = instance.servicepool.get(serviceId);
		// An unknown id yields null rather than an error.
		if (service == null) {
			return null;
		}
		return service.doServie(param);
	}

	public static String getInitErrMsg(String className) {
		return instance.initServiceErr.get(className);
	}

	public static Iterator<String> getInitErrClasses() {
		return instance.initServiceErr.keySet().iterator();
	}

	public static IService getService(String serviceId) {
		return instance.servicepool.get(serviceId);
	}

	public static Iterator<String> getServiceIds() {
		return instance.servicepool.keySet().iterator();
	}

}
