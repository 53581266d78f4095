/*
 * The stand-in's bean registry: a Spring context built from classpath*:beans/*.xml (each part
 * ships its beans/<part>.xml; stubs ships the platform's own). Context.getBean hands on to it.
 * Then beans/<profile>/*.xml of the Spring profile -Dspring.profiles.active names: their beans
 * stand over those of the same name in beans/*.xml (one product's engine over another's).
 */
package com.meltavan.host;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class Beans {

    private static ClassPathXmlApplicationContext context;

    private Beans() {
    }

    public static synchronized ClassPathXmlApplicationContext context() {
        if (context == null) {
            context = new ClassPathXmlApplicationContext("classpath*:beans/*.xml",
                    "classpath*:beans/${spring.profiles.active:-}/*.xml");
        }
        return context;
    }

    /** The bean of that class when one is defined, else a new instance (as the platform creates plug-ins). */
    public static Object create(Class<?> type) throws Exception {
        String[] names = context().getBeanNamesForType(type);
        if (names.length > 0) {
            return context().getBean(names[0]);
        }
        return type.getDeclaredConstructor().newInstance();
    }
}
