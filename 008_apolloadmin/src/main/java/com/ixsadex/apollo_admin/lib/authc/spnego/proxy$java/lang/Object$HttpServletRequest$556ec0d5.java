package com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.io.BufferedReader;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implements HttpServletRequest by looking each method name up in a map of Clojure functions and
 * calling the match with this proxy as the first argument. Overloads share one entry, and a name
 * with no entry falls back to Object's behaviour for clone, hashCode, toString and equals but
 * throws UnsupportedOperationException for every request method.
 */
public class Object$HttpServletRequest$556ec0d5
  implements IProxy, HttpServletRequest
{
  /**
   * Volatile so a map swapped in by one thread is seen by calls on other threads. It is only ever
   * replaced as a whole, never changed in place, and it may be null until mappings are set, in
   * which case every lookup finds nothing.
   */
  private volatile IPersistentMap __clojureFnMap;
  
  public void __initClojureFnMappings(IPersistentMap paramIPersistentMap)
  {
    // Replaces the whole mapping, dropping any functions installed before.
    this.__clojureFnMap = paramIPersistentMap;
  }
  
  public void __updateClojureFnMappings(IPersistentMap paramIPersistentMap)
  {
    // Merges the new entries into the current map through cons, so a name present in both takes
    // the new function and names not in the argument keep their old one. Read-then-write on a
    // volatile is not atomic, so two concurrent updates can lose one of them.
    this.__clojureFnMap = ((IPersistentMap)((IPersistentCollection)this.__clojureFnMap).cons(paramIPersistentMap));
  }
  
  public IPersistentMap __getClojureFnMappings()
  {
    return this.__clojureFnMap;
  }
  
  public Object clone()
  {
    try
    {
      Object localObject1 = RT.get(this.__clojureFnMap, "clone");
      // With no clone entry this falls to Object.clone, which throws CloneNotSupportedException
      // because this class does not implement Cloneable. The catch below passes that or any other
      // throwable on unchanged.
      return localObject1 != null ? ((IFn)localObject1).invoke(this) : super.clone();
    }
    catch (Throwable localThrowable)
    {
      // A throwable from the Clojure function, checked or not, reaches the caller as is rather
      // than wrapped.
      throw rethrow(localThrowable);
    }
  }
  
  public int hashCode()
  {
    Object localObject = RT.get(this.__clojureFnMap, "hashCode");
    // The mapped function must return a Number; a null result throws NullPointerException and a
    // non-number throws ClassCastException. Longs are narrowed by intValue, so a result of
    // 4294967297 gives 1.
    return localObject != null ? ((Number)((IFn)localObject).invoke(this)).intValue() : super.hashCode();
  }
  
  public String toString()
  {
    Object localObject = RT.get(this.__clojureFnMap, "toString");
    // A non-String result throws ClassCastException; a null result is passed through as null.
    return localObject != null ? (String)((IFn)localObject).invoke(this) : super.toString();
  }
  
  public boolean equals(Object paramObject)
  {
    Object localObject = RT.get(this.__clojureFnMap, "equals");
    // The mapped function must return a Boolean; null or any other object throws rather than
    // counting as false. The same holds for every boolean method here.
    return localObject != null ? ((Boolean)((IFn)localObject).invoke(this, paramObject)).booleanValue() : super.equals(paramObject);
  }
  
  public String getProtocol()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getProtocol");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getProtocol");
  }
  
  public String getCharacterEncoding()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getCharacterEncoding");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getCharacterEncoding");
  }
  
  public BufferedReader getReader()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getReader");
    if (localObject != null) {
      return (BufferedReader)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getReader");
  }
  
  public String getServletPath()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getServletPath");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getServletPath");
  }
  
  public String getRemoteHost()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRemoteHost");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getRemoteHost");
  }
  
  public ServletInputStream getInputStream()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getInputStream");
    if (localObject != null) {
      return (ServletInputStream)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getInputStream");
  }
  
  public int getRemotePort()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRemotePort");
    if (localObject != null) {
      // The int and long getters unbox through Number, so a null result throws
      // NullPointerException instead of returning a default such as -1.
      return ((Number)((IFn)localObject).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getRemotePort");
  }
  
  public HttpSession getSession(boolean paramBoolean)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getSession");
    if (localObject != null) {
      // Both getSession overloads look up the same "getSession" entry. This one passes the flag as
      // a second argument, so the mapped function must accept either one or two arguments after
      // the proxy.
      return (HttpSession)((IFn)localObject).invoke(this, paramBoolean ? Boolean.TRUE : Boolean.FALSE);
    }
    throw new UnsupportedOperationException("getSession");
  }
  
  public boolean isRequestedSessionIdFromCookie()
  {
    Object localObject = RT.get(this.__clojureFnMap, "isRequestedSessionIdFromCookie");
    if (localObject != null) {
      return ((Boolean)((IFn)localObject).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdFromCookie");
  }
  
  public String getRemoteAddr()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRemoteAddr");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getRemoteAddr");
  }
  
  public Enumeration getHeaders(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getHeaders");
    if (localObject != null) {
      return (Enumeration)((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getHeaders");
  }
  
  public void removeAttribute(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "removeAttribute");
    if (localObject != null) {
      ((IFn)localObject).invoke(this, paramString);
    } else {
      throw new UnsupportedOperationException("removeAttribute");
    }
  }
  
  public String getContentType()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getContentType");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getContentType");
  }
  
  public void setAttribute(String paramString, Object paramObject)
  {
    Object localObject = RT.get(this.__clojureFnMap, "setAttribute");
    if (localObject != null) {
      ((IFn)localObject).invoke(this, paramString, paramObject);
    } else {
      throw new UnsupportedOperationException("setAttribute");
    }
  }
  
  public boolean isRequestedSessionIdFromURL()
  {
    Object localObject = RT.get(this.__clojureFnMap, "isRequestedSessionIdFromURL");
    if (localObject != null) {
      return ((Boolean)((IFn)localObject).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdFromURL");
  }
  
  public int getIntHeader(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getIntHeader");
    if (localObject != null) {
      return ((Number)((IFn)localObject).invoke(this, paramString)).intValue();
    }
    throw new UnsupportedOperationException("getIntHeader");
  }
  
  public Cookie[] getCookies()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getCookies");
    if (localObject != null) {
      // Same rule as above: the function must return a Cookie array, or null, not a sequence.
      return (Cookie[])((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getCookies");
  }
  
  public String getHeader(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getHeader");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getHeader");
  }
  
  public boolean isUserInRole(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "isUserInRole");
    if (localObject != null) {
      return ((Boolean)((IFn)localObject).invoke(this, paramString)).booleanValue();
    }
    throw new UnsupportedOperationException("isUserInRole");
  }
  
  public HttpSession getSession()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getSession");
    if (localObject != null) {
      // Calls the shared "getSession" entry with the proxy alone; a function written only for the
      // two-argument form fails here with an arity error.
      return (HttpSession)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getSession");
  }
  
  public long getDateHeader(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getDateHeader");
    if (localObject != null) {
      // Narrowed with longValue, so any Number type is accepted; a Double result is truncated
      // toward zero.
      return ((Number)((IFn)localObject).invoke(this, paramString)).longValue();
    }
    throw new UnsupportedOperationException("getDateHeader");
  }
  
  public int getServerPort()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getServerPort");
    if (localObject != null) {
      return ((Number)((IFn)localObject).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getServerPort");
  }
  
  public Enumeration getParameterNames()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getParameterNames");
    if (localObject != null) {
      return (Enumeration)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getParameterNames");
  }
  
  public int getContentLength()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getContentLength");
    if (localObject != null) {
      return ((Number)((IFn)localObject).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getContentLength");
  }
  
  public String getPathInfo()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getPathInfo");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getPathInfo");
  }
  
  public String getAuthType()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getAuthType");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getAuthType");
  }
  
  public String getMethod()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getMethod");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getMethod");
  }
  
  public String getLocalAddr()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getLocalAddr");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getLocalAddr");
  }
  
  public Enumeration getLocales()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getLocales");
    if (localObject != null) {
      return (Enumeration)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getLocales");
  }
  
  public String getRealPath(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRealPath");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getRealPath");
  }
  
  public String getServerName()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getServerName");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getServerName");
  }
  
  public String getLocalName()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getLocalName");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getLocalName");
  }
  
  public String[] getParameterValues(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getParameterValues");
    if (localObject != null) {
      // The result must be a real String array; a Clojure vector or list of strings throws
      // ClassCastException.
      return (String[])((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getParameterValues");
  }
  
  /**
   * Looked up under the lower-case "Url" spelling, separate from the "URL" entry above, so each
   * spelling needs its own mapping.
   */
  public boolean isRequestedSessionIdFromUrl()
  {
    Object localObject = RT.get(this.__clojureFnMap, "isRequestedSessionIdFromUrl");
    if (localObject != null) {
      return ((Boolean)((IFn)localObject).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdFromUrl");
  }
  
  public String getRemoteUser()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRemoteUser");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getRemoteUser");
  }
  
  public Locale getLocale()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getLocale");
    if (localObject != null) {
      return (Locale)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getLocale");
  }
  
  public int getLocalPort()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getLocalPort");
    if (localObject != null) {
      return ((Number)((IFn)localObject).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getLocalPort");
  }
  
  public String getScheme()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getScheme");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getScheme");
  }
  
  public void setCharacterEncoding(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "setCharacterEncoding");
    if (localObject != null) {
      ((IFn)localObject).invoke(this, paramString);
    } else {
      throw new UnsupportedOperationException("setCharacterEncoding");
    }
  }
  
  public boolean isSecure()
  {
    Object localObject = RT.get(this.__clojureFnMap, "isSecure");
    if (localObject != null) {
      return ((Boolean)((IFn)localObject).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isSecure");
  }
  
  public String getRequestedSessionId()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRequestedSessionId");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getRequestedSessionId");
  }
  
  public boolean isRequestedSessionIdValid()
  {
    Object localObject = RT.get(this.__clojureFnMap, "isRequestedSessionIdValid");
    if (localObject != null) {
      return ((Boolean)((IFn)localObject).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdValid");
  }
  
  public String getContextPath()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getContextPath");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getContextPath");
  }
  
  public String getQueryString()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getQueryString");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getQueryString");
  }
  
  public Enumeration getAttributeNames()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getAttributeNames");
    if (localObject != null) {
      return (Enumeration)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getAttributeNames");
  }
  
  public RequestDispatcher getRequestDispatcher(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRequestDispatcher");
    if (localObject != null) {
      return (RequestDispatcher)((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getRequestDispatcher");
  }
  
  public String getRequestURI()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRequestURI");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getRequestURI");
  }
  
  public StringBuffer getRequestURL()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getRequestURL");
    if (localObject != null) {
      // The function must return a StringBuffer; a String result throws ClassCastException.
      return (StringBuffer)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getRequestURL");
  }
  
  public String getParameter(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getParameter");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getParameter");
  }
  
  public Object getAttribute(String paramString)
  {
    Object localObject = RT.get(this.__clojureFnMap, "getAttribute");
    if (localObject != null) {
      // Returned without a cast, so the function may return any object, including null.
      return ((IFn)localObject).invoke(this, paramString);
    }
    throw new UnsupportedOperationException("getAttribute");
  }
  
  public Principal getUserPrincipal()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getUserPrincipal");
    if (localObject != null) {
      return (Principal)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getUserPrincipal");
  }
  
  public Enumeration getHeaderNames()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getHeaderNames");
    if (localObject != null) {
      return (Enumeration)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getHeaderNames");
  }
  
  public Map getParameterMap()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getParameterMap");
    if (localObject != null) {
      return (Map)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getParameterMap");
  }
  
  public String getPathTranslated()
  {
    Object localObject = RT.get(this.__clojureFnMap, "getPathTranslated");
    if (localObject != null) {
      return (String)((IFn)localObject).invoke(this);
    }
    throw new UnsupportedOperationException("getPathTranslated");
  }
  
  // Rethrows any throwable unchanged, bypassing checked-exception rules.
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable)
    throws T
  {
    // The unchecked cast to T lets a checked exception leave a method that declares none; no
    // RuntimeException is ever returned, and the return type only allows callers to write "throw
    // rethrow(...)".
    throw (T)paramThrowable;
  }
}
