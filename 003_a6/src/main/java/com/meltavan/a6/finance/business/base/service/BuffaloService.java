/*
 * Dispatches a client request to a named container bean method once the caller's identity and
 * permission are established, and returns a map the client reads for a session flag, an error
 * message or the method's results. submit first requires an HTTP session. It then takes the user
 * id, name and login date either from fixed debug values or from SessionHelper, and writes them
 * into the parameter map. Outside debug it runs a security check on the "class.method" string, and
 * finally looks up the bean by name and invokes its single-Map method reflectively. Any failure
 * stops early with either "session"=false or an "errMsg" entry.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.aos.system.SessionHelper;
import com.meltavan.platform.acs.service.SecurityService;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.util.SessUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Buffalo服务接口类
 */
public class BuffaloService {

    /**
     * 调用Spring IoC生成的实现类，并保证服务调用的顺利进行
     * 
     * @param className
     *            类名
     * @param funcName
     *            方法名
     * @param paramM
     *            参数
     * @param debug
     *            是否是开发状态
     * @return 结果
     */
    public Map<String, Object> submit(String className, String funcName, Map paramM, boolean debug) {
    	// On an identity failure this map holds only "session"=false, and on a permission failure
    	// only "errMsg"; a failure during invocation adds "errMsg"; on success it holds the
    	// service's result plus the user fields.
    	Map<String, Object> rtnM = new HashMap<String, Object>();
        HttpSession session = SessUtil.getSession();
        if (session == null) {
            rtnM.put("session", false);
            return rtnM;
        }
        
        String userId="";
        String userName="";
        String loginDate="";
        
                
        if(debug)
        {
        	userId="1";        	
        	userName="管理员";
        	
        	Calendar c=new GregorianCalendar();
        	// Calendar months are zero-based, hence the +1, and nothing is zero-padded, so month
        	// index 2 and day 5 give "-3-5" rather than the yyyy-MM-dd form used outside debug.
        	loginDate=c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH);
     	        
        }else{
           try { 
        	  userId = SessionHelper.getCurrentUserId();   
	    	  userName = SessionHelper.getCurrentUserName();
	    	  
	    	  SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM-dd");
	    	  // Parsing and reformatting normalises the stored login date to yyyy-MM-dd; a value
	    	  // that cannot be parsed throws and is treated like a missing session.
	    	  loginDate=sdFormat.format(sdFormat.parse(SessionHelper.getLoginDate()));
	    	  
        } catch (Exception e) {       	
            rtnM.put("session", false);  
            e.printStackTrace();
            return rtnM;
        }
        }
       
        if (userId == null) {
            rtnM.put("session", false);
            return rtnM;
        }
        // A blank id or the literal text "null" is treated the same as a null id.
        if (userId.trim().equals("") || userId.trim().equalsIgnoreCase("null")) {
            rtnM.put("session", false);
            return rtnM;
        }  else {        	
        	// The user fields go into the caller's own parameter map so the invoked service can
        	// read them; they replace any client-supplied values under the same keys.
        	paramM.put("userId", userId);
        	paramM.put("userName", userName);
        	paramM.put("loginDate", loginDate);
        }
        // Debug mode skips the permission check entirely.
        if(!debug)
        {
        	//安全控制行为为所调用的服务方法
        	Object SecurityAct = className + "." + funcName;
        	
        	if( (null != SecurityAct) )
        	{
            	String act = SecurityAct.toString();
            	String SecurityStr = act;
            	try {
            		SecurityService.securityCheck(SecurityStr);
            	} catch( Exception e )
	         	{            		
            		// A CodeException message reaches the client as is, a BusinessException is
            		// reported as a lost session, and any other failure gets a generic
            		// no-permission message.
            		if( e instanceof CodeException )
            		{
            			rtnM.put("errMsg", e.getMessage());
           				return rtnM;
            		}                	
           			if( e instanceof BusinessException )
           			{
           				rtnM.put("session", false);
                    	return rtnM;
           			}
           			e.printStackTrace();
           			rtnM.put("errMsg", "你没有该权限");
           			return rtnM;		            			
	         	}
        	}	
        }                
       
        try {
            Object service = Context.getBean(className);
            // The bean must have a public method taking exactly one Map parameter; otherwise
            // getMethod throws NoSuchMethodException, which the catch below reports.
            Object result = service.getClass().getMethod(funcName, Map.class).invoke(service, paramM);
            // A null result leaves the map empty, so the user fields come back only alongside a
            // non-null result; a non-Map result throws ClassCastException into the catch below.
            if (result != null) {
                Map m = (Map) result;
                // The user fields are put after the result, so they override same-named keys
                // returned by the service.
                rtnM.putAll(m);
                rtnM.put("userId", userId);
                rtnM.put("userName", userName);
                rtnM.put("loginDate", loginDate);
            }
        } catch (Exception e) {
	        // In debug the underlying cause is exposed: the CodeException message, or the full
	        // stack trace text of anything else thrown inside the method; outside debug only a
	        // generic message is returned.
	        if(debug)
		    {
	        	if (e instanceof java.lang.reflect.InvocationTargetException)
	        	{	        		
	        		 java.lang.reflect.InvocationTargetException ite = (java.lang.reflect.InvocationTargetException) e;
	        		 Throwable te =ite.getTargetException();
	        		 if( te instanceof CodeException )
	        		 {
	        			 rtnM.put("errMsg", te.getMessage());
	        		 } else {	        			 
	        			 java.io.StringWriter s = new java.io.StringWriter();  
		                 java.io.PrintWriter p = new java.io.PrintWriter(s);  		                
		                 te.printStackTrace(p);  		                 
		                 rtnM.put("errMsg", s.toString());
	        		 }		                
	                 te.printStackTrace();	                 
	        	}else{	        		
               	 rtnM.put("errMsg", e.toString()); 
               	 e.printStackTrace();
	        	} 
		    }else{
		    	e.printStackTrace();
		    	rtnM.put("errMsg", "系统发生异常，请与管理员联系！");  
		    } 
        }
        return rtnM;
    }

    public static void main(String args[]) {
        try {
            String className = "com.meltavan.u3.gl.pz.service.PzService";
            String funName = "test";
            HashMap<String, Object> paramM = new HashMap<String, Object>();
            paramM.put("a", "123");
            // This instantiates the class directly instead of going through the container, and
            // looks up a method whose parameter type is HashMap rather than Map.
            Object o1 = Class.forName(className).newInstance();
            Map<String, Object> m = (Map) o1.getClass().getMethod(funName, HashMap.class).invoke(o1, paramM);
            System.out.println(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
