/*
 * Stand-in for the web-service host (XFire's servlet, XFireServletController): while it
 * dispatches a call to a service object, XFireServletController.getRequest() gives the caller's
 * HTTP request. Here a call runs with a plain request in that place: the caller's address, a
 * session holding attributes, its creation time. No SOAP is read or written.
 */
package com.meltavan.host;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codehaus.xfire.transport.http.XFireServletController;

public final class WebServiceHost {

    private WebServiceHost() {
    }

    /** Runs the call as a web-service call from remoteAddr; the session's attributes go into session. */
    public static <T> T call(String remoteAddr, Map<String, Object> session, Callable<T> call) throws Exception {
        ThreadLocal<Object> requests = requests();
        requests.set(request(remoteAddr, session(session)));
        try {
            return call.call();
        } finally {
            requests.set(null);
        }
    }

    @SuppressWarnings("unchecked")
    private static ThreadLocal<Object> requests() throws Exception {
        Field f = XFireServletController.class.getDeclaredField("requests");
        f.setAccessible(true);
        return (ThreadLocal<Object>) f.get(null);
    }

    private static HttpSession session(final Map<String, Object> attributes) {
        final long created = System.currentTimeMillis();
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("setAttribute")) {
                    return attributes.put((String) a[0], a[1]);
                }
                if (n.equals("getAttribute")) {
                    return attributes.get(a[0]);
                }
                if (n.equals("getCreationTime")) {
                    return created;
                }
                throw new UnsupportedOperationException("HttpSession." + n);
            }
        });
    }

    private static HttpServletRequest request(final String remoteAddr, final HttpSession session) {
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String n = m.getName();
                if (n.equals("getSession")) {
                    return session;
                }
                if (n.equals("getRemoteAddr")) {
                    return remoteAddr;
                }
                throw new UnsupportedOperationException("HttpServletRequest." + n);
            }
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(WebServiceHost.class.getClassLoader(), new Class<?>[] { type }, h);
    }

    /** A new, empty session map. */
    public static Map<String, Object> newSession() {
        return new HashMap<String, Object>();
    }
}
