/*
 * Stand-in for the web server's XFire servlet that publishes the web services (pzWebService.ws and
 * others): while it dispatches a call it holds the calling system's HTTP request (its parameters, a
 * session, the remote address) and the response where XFireServletController.getRequest() and
 * getResponse() find them, then calls the service method with the call's arguments. No SOAP is
 * parsed here: the arguments come as the caller gives them.
 */
package com.meltavan.host;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.codehaus.xfire.transport.http.XFireServletController;

public final class WebServiceHost {

    private WebServiceHost() {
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

    /** Calls m on target during a request with the given parameters, as the servlet does. */
    public static Object call(Map<String, String> params, Method m, Object target, Object[] values) throws Exception {
        ThreadLocal requests = local("requests");
        ThreadLocal responses = local("responses");
        requests.set(request(params == null ? new HashMap<String, String>() : params));
        responses.set(Proxy.newProxyInstance(WebServiceHost.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        try {
            return m.invoke(target, values);
        } finally {
            requests.set(null);
            responses.set(null);
        }
    }

    private static ThreadLocal local(String name) throws Exception {
        Field f = XFireServletController.class.getDeclaredField(name);
        f.setAccessible(true);
        return (ThreadLocal) f.get(null);
    }

    private static HttpServletRequest request(final Map<String, String> params) {
        final long created = System.currentTimeMillis();
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(WebServiceHost.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, new InvocationHandler() {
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
        return (HttpServletRequest) Proxy.newProxyInstance(WebServiceHost.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String n = method.getName();
                        if (n.equals("getParameter")) {
                            return params.get(args[0]);
                        }
                        if (n.equals("getSession")) {
                            return session;
                        }
                        if (n.equals("getRemoteAddr") || n.equals("getRemoteHost")) {
                            return "127.0.0.1";
                        }
                        if (n.equals("getMethod")) {
                            return "POST";
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE
                                : method.getReturnType() == int.class ? Integer.valueOf(0) : null;
                    }
                });
    }
}
