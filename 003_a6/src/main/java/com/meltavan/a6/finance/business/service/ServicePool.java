package com.meltavan.a6.finance.business.service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServicePool {

	private ServiceRegister serviceConfig;
	private Map<String, String> initServiceErr;
	private Map<String, IService> servicepool;

	private ServicePool() {
		init();
	}

	public void init() {
		serviceConfig = new ServiceRegister();
		initServiceErr = new HashMap<String, String>();
		servicepool = new HashMap<String, IService>();
		initServices();
	}

	private void initServices() {
		List<String> registerServiceClassList = serviceConfig.getRegisterServices();
		for (String serviceClass : registerServiceClassList) {
			try {
				IService service = (IService) Class.forName(serviceClass).newInstance();
				servicepool.put(service.getId(), service);
			} catch (Exception e) {
				initServiceErr.put(serviceClass, e.getMessage());
			}
		}
	}

	private static final ServicePool instance = new ServicePool();

	public static void reload() {
		instance.init();
	}
	
	@SuppressWarnings("rawtypes")
	public static Object doService(String serviceId, Map param) {
		IService service = instance.servicepool.get(serviceId);
		if (service == null) {
			return null;
		}
		return service.doServie(param);
	}

	public static String getInitErrMsg(String c) {
		return instance.initServiceErr.get(c);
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
