package com.meltavan.a6.ftc.tr.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 获得资源上下文
 */
public class ContextUtil implements ApplicationContextAware{
	
	private static ApplicationContext appContext = null;
	
	/**
	 * 获得spring配置文件的上下文(未注入时从classpath下spring/*.xml加载)
	 * @return ApplicationContext
	 */
	public static ApplicationContext getXmlAppContext() {
		if(appContext==null){
			appContext = new ClassPathXmlApplicationContext("spring/*.xml");
		}
		return appContext;
	}
	/**
	 * 根据bean标识获得资源实例
	 * @param beanId
	 * @return
	 */
	public static Object getBean(String beanId) {
		
		return getXmlAppContext().getBean(beanId);
	}
	
	/**
     * (接口方法)
     * @param applicationContext
     * @throws BeansException
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    	// Replaces any context that getXmlAppContext created earlier, so later lookups use the
    	// injected one.
    	ContextUtil.appContext = applicationContext;
    }
}
