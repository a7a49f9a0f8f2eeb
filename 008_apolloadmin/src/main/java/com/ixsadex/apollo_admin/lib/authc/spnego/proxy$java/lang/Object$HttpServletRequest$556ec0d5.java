/*
 * Implements HttpServletRequest by passing each call to a function looked up by the method's name
 * in a persistent map held in one volatile field. Callers install the map with
 * __initClojureFnMappings, may merge more entries in later with __updateClojureFnMappings, and can
 * read it back with __getClojureFnMappings. Every request method fetches its function and invokes
 * it with this proxy as the first argument, followed by the method's own arguments. It then casts
 * or unboxes the result to the declared return type. When no function is found, clone, hashCode,
 * toString and equals fall back to Object, and every other method throws
 * UnsupportedOperationException with its own name as the message.
 */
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

public class Object$HttpServletRequest$556ec0d5
  implements IProxy, HttpServletRequest
{
  /**
   * Keys are method-name strings and values are functions. Each method reads this field once into
   * a local, so a concurrent replacement affects only calls that start after it.
   */
  private volatile IPersistentMap __clojureFnMap;
  
  public void __initClojureFnMappings(IPersistentMap m)
  {
    // Replaces the whole mapping and drops every entry set before.
    this.__clojureFnMap = m;
  }
  
  public void __updateClojureFnMappings(IPersistentMap m)
  {
    // cons on a map with a map argument adds each of m's entries. Keys found in both maps take m's
    // function and the other keys are kept. For example, {getMethod f1, getHeader f2} updated with
    // {getMethod f3} leaves getMethod mapped to f3 and getHeader to f2.
    this.__clojureFnMap = ((IPersistentMap)((IPersistentCollection)this.__clojureFnMap).cons(m));
  }
  
  public IPersistentMap __getClojureFnMappings()
  {
    // Returns the current map, including any entries merged in by updates.
    return this.__clojureFnMap;
  }
  
  public Object clone()
  {
    try
    {
      // A mapped function takes precedence, and Object's clone runs only when the key is absent.
      Object fn = RT.get(this.__clojureFnMap, "clone");
      // super.clone can throw the checked CloneNotSupportedException, and the catch lets that, or
      // anything the function throws, escape unchanged without a throws clause.
      return fn != null ? ((IFn)fn).invoke(this) : super.clone();
    }
    catch (Throwable t)
    {
      // Written as a throw so the compiler sees the method end here, even though rethrow itself
      // never returns.
      throw rethrow(t);
    }
  }
  
  public int hashCode()
  {
    Object fn = RT.get(this.__clojureFnMap, "hashCode");
    // The function may return any Number, such as a Clojure Long. intValue keeps only the low 32
    // bits, so 4294967297 becomes 1.
    return fn != null ? ((Number)((IFn)fn).invoke(this)).intValue() : super.hashCode();
  }
  
  public String toString()
  {
    Object fn = RT.get(this.__clojureFnMap, "toString");
    // A result that is not a String fails the cast with ClassCastException.
    return fn != null ? (String)((IFn)fn).invoke(this) : super.toString();
  }
  
  public boolean equals(Object obj)
  {
    Object fn = RT.get(this.__clojureFnMap, "equals");
    // obj is passed as the function's second argument. A nil result makes booleanValue throw
    // NullPointerException.
    return fn != null ? ((Boolean)((IFn)fn).invoke(this, obj)).booleanValue() : super.equals(obj);
  }
  
  public String getProtocol()
  {
    Object fn = RT.get(this.__clojureFnMap, "getProtocol");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    // The message is the missing key, which matches the method's own name.
    throw new UnsupportedOperationException("getProtocol");
  }
  
  public String getCharacterEncoding()
  {
    Object fn = RT.get(this.__clojureFnMap, "getCharacterEncoding");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getCharacterEncoding");
  }
  
  public BufferedReader getReader()
  {
    Object fn = RT.get(this.__clojureFnMap, "getReader");
    if (fn != null) {
      return (BufferedReader)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getReader");
  }
  
  public String getServletPath()
  {
    Object fn = RT.get(this.__clojureFnMap, "getServletPath");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getServletPath");
  }
  
  public String getRemoteHost()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRemoteHost");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getRemoteHost");
  }
  
  public ServletInputStream getInputStream()
  {
    Object fn = RT.get(this.__clojureFnMap, "getInputStream");
    if (fn != null) {
      return (ServletInputStream)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getInputStream");
  }
  
  public int getRemotePort()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRemotePort");
    if (fn != null) {
      // A function returning the Long 8080 yields the int 8080.
      return ((Number)((IFn)fn).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getRemotePort");
  }
  
  public HttpSession getSession(boolean create)
  {
    // Shares the getSession key with the no-argument overload, so the mapped function must accept
    // both one argument (this) and two (this plus a Boolean).
    Object fn = RT.get(this.__clojureFnMap, "getSession");
    if (fn != null) {
      // Boxes the flag to the shared Boolean constants before passing it on.
      return (HttpSession)((IFn)fn).invoke(this, create ? Boolean.TRUE : Boolean.FALSE);
    }
    throw new UnsupportedOperationException("getSession");
  }
  
  public boolean isRequestedSessionIdFromCookie()
  {
    Object fn = RT.get(this.__clojureFnMap, "isRequestedSessionIdFromCookie");
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdFromCookie");
  }
  
  public String getRemoteAddr()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRemoteAddr");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getRemoteAddr");
  }
  
  public Enumeration getHeaders(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getHeaders");
    if (fn != null) {
      // The result must be a java.util.Enumeration, and a Clojure seq is not one, so it would fail
      // the cast.
      return (Enumeration)((IFn)fn).invoke(this, name);
    }
    throw new UnsupportedOperationException("getHeaders");
  }
  
  public void removeAttribute(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "removeAttribute");
    // Any value the function returns is discarded.
    if (fn != null) {
      ((IFn)fn).invoke(this, name);
    } else {
      throw new UnsupportedOperationException("removeAttribute");
    }
  }
  
  public String getContentType()
  {
    Object fn = RT.get(this.__clojureFnMap, "getContentType");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getContentType");
  }
  
  public void setAttribute(String name, Object value)
  {
    Object fn = RT.get(this.__clojureFnMap, "setAttribute");
    // name and value are passed after this, in that order, and the function's result is ignored.
    if (fn != null) {
      ((IFn)fn).invoke(this, name, value);
    } else {
      throw new UnsupportedOperationException("setAttribute");
    }
  }
  
  public boolean isRequestedSessionIdFromURL()
  {
    Object fn = RT.get(this.__clojureFnMap, "isRequestedSessionIdFromURL");
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdFromURL");
  }
  
  public int getIntHeader(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getIntHeader");
    if (fn != null) {
      // The result must be a Number, because a nil result makes the unboxing throw
      // NullPointerException.
      return ((Number)((IFn)fn).invoke(this, name)).intValue();
    }
    throw new UnsupportedOperationException("getIntHeader");
  }
  
  public Cookie[] getCookies()
  {
    Object fn = RT.get(this.__clojureFnMap, "getCookies");
    if (fn != null) {
      // The result must be a real Cookie array, so a Clojure vector of cookies would fail the
      // cast.
      return (Cookie[])((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getCookies");
  }
  
  public String getHeader(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getHeader");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this, name);
    }
    throw new UnsupportedOperationException("getHeader");
  }
  
  public boolean isUserInRole(String role)
  {
    Object fn = RT.get(this.__clojureFnMap, "isUserInRole");
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this, role)).booleanValue();
    }
    throw new UnsupportedOperationException("isUserInRole");
  }
  
  public HttpSession getSession()
  {
    // Uses the same key as getSession(boolean), invoked with this as the only argument.
    Object fn = RT.get(this.__clojureFnMap, "getSession");
    if (fn != null) {
      return (HttpSession)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getSession");
  }
  
  public long getDateHeader(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getDateHeader");
    if (fn != null) {
      // longValue keeps the full 64-bit value, unlike the methods that return int.
      return ((Number)((IFn)fn).invoke(this, name)).longValue();
    }
    throw new UnsupportedOperationException("getDateHeader");
  }
  
  public int getServerPort()
  {
    Object fn = RT.get(this.__clojureFnMap, "getServerPort");
    if (fn != null) {
      return ((Number)((IFn)fn).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getServerPort");
  }
  
  public Enumeration getParameterNames()
  {
    Object fn = RT.get(this.__clojureFnMap, "getParameterNames");
    if (fn != null) {
      return (Enumeration)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getParameterNames");
  }
  
  public int getContentLength()
  {
    Object fn = RT.get(this.__clojureFnMap, "getContentLength");
    if (fn != null) {
      return ((Number)((IFn)fn).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getContentLength");
  }
  
  public String getPathInfo()
  {
    Object fn = RT.get(this.__clojureFnMap, "getPathInfo");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getPathInfo");
  }
  
  public String getAuthType()
  {
    Object fn = RT.get(this.__clojureFnMap, "getAuthType");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getAuthType");
  }
  
  public String getMethod()
  {
    Object fn = RT.get(this.__clojureFnMap, "getMethod");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getMethod");
  }
  
  public String getLocalAddr()
  {
    Object fn = RT.get(this.__clojureFnMap, "getLocalAddr");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getLocalAddr");
  }
  
  public Enumeration getLocales()
  {
    Object fn = RT.get(this.__clojureFnMap, "getLocales");
    if (fn != null) {
      return (Enumeration)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getLocales");
  }
  
  public String getRealPath(String path)
  {
    Object fn = RT.get(this.__clojureFnMap, "getRealPath");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this, path);
    }
    throw new UnsupportedOperationException("getRealPath");
  }
  
  public String getServerName()
  {
    Object fn = RT.get(this.__clojureFnMap, "getServerName");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getServerName");
  }
  
  public String getLocalName()
  {
    Object fn = RT.get(this.__clojureFnMap, "getLocalName");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getLocalName");
  }
  
  public String[] getParameterValues(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getParameterValues");
    if (fn != null) {
      // Needs a Java String array, not a Clojure collection of strings.
      return (String[])((IFn)fn).invoke(this, name);
    }
    throw new UnsupportedOperationException("getParameterValues");
  }
  
  public boolean isRequestedSessionIdFromUrl()
  {
    // Spelled differently from isRequestedSessionIdFromURL, so the map needs its own entry under
    // this exact key.
    Object fn = RT.get(this.__clojureFnMap, "isRequestedSessionIdFromUrl");
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdFromUrl");
  }
  
  public String getRemoteUser()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRemoteUser");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getRemoteUser");
  }
  
  public Locale getLocale()
  {
    Object fn = RT.get(this.__clojureFnMap, "getLocale");
    if (fn != null) {
      return (Locale)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getLocale");
  }
  
  public int getLocalPort()
  {
    Object fn = RT.get(this.__clojureFnMap, "getLocalPort");
    if (fn != null) {
      return ((Number)((IFn)fn).invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getLocalPort");
  }
  
  public String getScheme()
  {
    Object fn = RT.get(this.__clojureFnMap, "getScheme");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getScheme");
  }
  
  public void setCharacterEncoding(String env)
  {
    Object fn = RT.get(this.__clojureFnMap, "setCharacterEncoding");
    // The encoding name is passed through unchanged and the function's result is discarded.
    if (fn != null) {
      ((IFn)fn).invoke(this, env);
    } else {
      throw new UnsupportedOperationException("setCharacterEncoding");
    }
  }
  
  public boolean isSecure()
  {
    Object fn = RT.get(this.__clojureFnMap, "isSecure");
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isSecure");
  }
  
  public String getRequestedSessionId()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRequestedSessionId");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getRequestedSessionId");
  }
  
  public boolean isRequestedSessionIdValid()
  {
    Object fn = RT.get(this.__clojureFnMap, "isRequestedSessionIdValid");
    if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isRequestedSessionIdValid");
  }
  
  public String getContextPath()
  {
    Object fn = RT.get(this.__clojureFnMap, "getContextPath");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getContextPath");
  }
  
  public String getQueryString()
  {
    Object fn = RT.get(this.__clojureFnMap, "getQueryString");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getQueryString");
  }
  
  public Enumeration getAttributeNames()
  {
    Object fn = RT.get(this.__clojureFnMap, "getAttributeNames");
    if (fn != null) {
      return (Enumeration)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getAttributeNames");
  }
  
  public RequestDispatcher getRequestDispatcher(String path)
  {
    Object fn = RT.get(this.__clojureFnMap, "getRequestDispatcher");
    if (fn != null) {
      return (RequestDispatcher)((IFn)fn).invoke(this, path);
    }
    throw new UnsupportedOperationException("getRequestDispatcher");
  }
  
  public String getRequestURI()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRequestURI");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getRequestURI");
  }
  
  public StringBuffer getRequestURL()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRequestURL");
    if (fn != null) {
      // The result must be a StringBuffer, so a plain String fails the cast.
      return (StringBuffer)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getRequestURL");
  }
  
  public String getParameter(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getParameter");
    if (fn != null) {
      return (String)((IFn)fn).invoke(this, name);
    }
    throw new UnsupportedOperationException("getParameter");
  }
  
  public Object getAttribute(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "getAttribute");
    if (fn != null) {
      // The only request method that returns the function's result with no cast, so any value
      // comes back, nil included.
      return ((IFn)fn).invoke(this, name);
    }
    throw new UnsupportedOperationException("getAttribute");
  }
  
  public Principal getUserPrincipal()
  {
    Object fn = RT.get(this.__clojureFnMap, "getUserPrincipal");
    if (fn != null) {
      return (Principal)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getUserPrincipal");
  }
  
  public Enumeration getHeaderNames()
  {
    Object fn = RT.get(this.__clojureFnMap, "getHeaderNames");
    if (fn != null) {
      return (Enumeration)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getHeaderNames");
  }
  
  public Map getParameterMap()
  {
    Object fn = RT.get(this.__clojureFnMap, "getParameterMap");
    if (fn != null) {
      // Any java.util.Map is accepted, and Clojure persistent maps qualify since they implement
      // that interface.
      return (Map)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getParameterMap");
  }
  
  public String getPathTranslated()
  {
    Object fn = RT.get(this.__clojureFnMap, "getPathTranslated");
    if (fn != null) {
      // As with the other String getters, a nil result comes back as null, because casting null to
      // String succeeds.
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getPathTranslated");
  }
  
  // Rethrows any throwable unchanged, bypassing checked-exception rules.
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
    throws T
  {
    // Generics are erased, so the cast to T does nothing at run time and t propagates as its own
    // type. Callers let T be inferred as RuntimeException, which keeps the compiler from asking
    // for checked exceptions to be declared.
    throw (T)t;
  }
}
