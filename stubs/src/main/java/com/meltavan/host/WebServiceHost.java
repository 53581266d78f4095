/*
 * Stand-in for the web-service host (XFire's servlet, XFireServletController, that publishes the
 * web services: pzWebService.ws and others): while it dispatches a call to a service object it holds
 * the caller's HTTP request (its parameters, a session, the remote address) and the response where
 * XFireServletController.getRequest() and getResponse() find them. Here a call runs with a plain
 * request and response in that place. No SOAP is read or written: the arguments come as the caller
 * gives them.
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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.codehaus.xfire.transport.http.XFireServletController;

public final class WebServiceHost {

    private WebServiceHost() {
    }

    /** Runs the call as a web-service call from remoteAddr; the session's attributes go into session. */
    public static <T> T call(String remoteAddr, Map<String, Object> session, Callable<T> call) throws Exception {
        ThreadLocal requests = local("requests");
        ThreadLocal responses = local("responses");
        requests.set(request(remoteAddr, new HashMap<String, String>(), session));
        responses.set(response());
        try {
            return call.call();
        } finally {
            requests.set(null);
            responses.set(null);
        }
    }

    /** Calls the public method of the service named so and taking as many arguments as given. */
    public static Object call(Object service, String method, Map<String, String> params, Object... args) throws Exception {
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                return call(params, m, service, args);
            }
        }
        throw new IllegalArgumentException("no web method " + method);
    }

    /**
     * Calls m on target during a request with the given parameters, from this machine, in the
     * session of the signed-in user (Session), as the servlet does; inside a call already running
     * (above) its request stays.
     */
    public static Object call(Map<String, String> params, Method m, Object target, Object[] values) throws Exception {
        ThreadLocal requests = local("requests");
        if (requests.get() != null) {
            return m.invoke(target, values);
        }
        ThreadLocal responses = local("responses");
        // the host's session of the signed-in user: its user id and account set
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("userID", Session.userId());
        attributes.put("accountID", Session.accountId());
        requests.set(request("127.0.0.1", params == null ? new HashMap<String, String>() : params, attributes));
        responses.set(response());
        try {
            return m.invoke(target, values);
        } finally {
            requests.set(null);
            responses.set(null);
        }
    }

    /** A new, empty session map. */
    public static Map<String, Object> newSession() {
        return new HashMap<String, Object>();
    }

    private static ThreadLocal local(String name) throws Exception {
        Field f = XFireServletController.class.getDeclaredField(name);
        f.setAccessible(true);
        return (ThreadLocal) f.get(null);
    }

    private static Object response() {
        return proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    private static HttpServletRequest request(final String remoteAddr, final Map<String, String> params,
            final Map<String, Object> attributes) {
        final long created = System.currentTimeMillis();
        final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String n = method.getName();
                if (n.equals("getAttribute")) {
                    return attributes.get(args[0]);
                }
                if (n.equals("setAttribute")) {
                    attributes.put((String) args[0], args[1]);
                } else if (n.equals("removeAttribute")) {
                    attributes.remove(args[0]);
                } else if (n.equals("getCreationTime") || n.equals("getLastAccessedTime")) {
                    return created;
                } else if (n.equals("getId")) {
                    return "ws" + created;
                }
                return null;
            }
        });
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String n = method.getName();
                if (n.equals("getParameter")) {
                    return params.get(args[0]);
                }
                if (n.equals("getSession")) {
                    return session;
                }
                if (n.equals("getRemoteAddr") || n.equals("getRemoteHost")) {
                    return remoteAddr;
                }
                if (n.equals("getMethod")) {
                    return "POST";
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
            }
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(WebServiceHost.class.getClassLoader(), new Class<?>[] { type }, h);
    }
}
