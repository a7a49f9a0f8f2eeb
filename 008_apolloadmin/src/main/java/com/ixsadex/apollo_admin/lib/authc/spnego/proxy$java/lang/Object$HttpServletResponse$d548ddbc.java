/*
 * Implements HttpServletResponse by looking up, on every call, a Clojure function stored under the
 * method's name in a map and invoking it with the proxy itself first, followed by the call's
 * arguments. __initClojureFnMappings sets that map, __updateClojureFnMappings merges more entries
 * into it, and every method reads it afresh, so changing entries changes how an existing instance
 * behaves. The four Object methods fall back to Object's own behaviour when nothing is mapped,
 * while each servlet method throws UnsupportedOperationException carrying its name. Primitive
 * arguments are boxed before the call and primitive results are unboxed from what the function
 * returns.
 */
package com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Clojure proxy for HttpServletResponse; each method delegates to the function
 * mapped under its name, or fails when no function is mapped.
 */
public class Object$HttpServletResponse$d548ddbc
  implements IProxy, HttpServletResponse
{
  /**
   * Volatile, so a map installed by one thread is seen by later calls on other threads; it stays
   * null until __initClojureFnMappings runs.
   */
  private volatile IPersistentMap fnMap;
  
  /**
   * Replaces the whole mapping and drops any earlier entries.
   */
  public void __initClojureFnMappings(IPersistentMap m)
  {
    this.fnMap = m;
  }
  
  /**
   * Requires a prior init call because it calls cons on the current map; cons with a map adds that
   * map's entries, so a name present in both takes m's function, e.g. {"setStatus" f} updated with
   * {"setStatus" g} then calls g.
   */
  public void __updateClojureFnMappings(IPersistentMap m)
  {
    this.fnMap = ((IPersistentMap)this.fnMap.cons(m));
  }
  
  public IPersistentMap __getClojureFnMappings()
  {
    return this.fnMap;
  }
  
  public Object clone()
  {
    try
    {
      // The function gets only the proxy. Without a mapping Object.clone is used, and any
      // throwable from either path, including the checked CloneNotSupportedException, is passed
      // through rethrow unwrapped.
      IFn f = (IFn)RT.get(this.fnMap, "clone");return f != null ? 
        f.invoke(this) : super.clone();
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }
  
  public int hashCode()
  {
    // The result only has to be a Number, so a function returning the Long 42 yields the int 42
    // through intValue.
    IFn f = (IFn)RT.get(this.fnMap, "hashCode");return f != null ? 
      ((Number)f.invoke(this)).intValue() : super.hashCode();
  }
  
  public String toString()
  {
    IFn f = (IFn)RT.get(this.fnMap, "toString");return f != null ? 
      (String)f.invoke(this) : super.toString();
  }
  
  public boolean equals(Object obj)
  {
    // The result must be a Boolean; any other value fails the cast, however truthy it is in
    // Clojure.
    IFn f = (IFn)RT.get(this.fnMap, "equals");return f != null ? 
      ((Boolean)f.invoke(this, obj)).booleanValue() : super.equals(obj);
  }
  
  public String getCharacterEncoding()
  {
    IFn f = (IFn)RT.get(this.fnMap, "getCharacterEncoding");
    if (f != null) {
      return (String)f.invoke(this);
    }
    // Servlet methods have no default, so an unmapped name is only noticed when that method is
    // actually called, not when the proxy is built.
    throw new UnsupportedOperationException("getCharacterEncoding");
  }
  
  public void reset()
  {
    IFn f = (IFn)RT.get(this.fnMap, "reset");
    if (f != null) {
      f.invoke(this);
      return;
    }
    throw new UnsupportedOperationException("reset");
  }
  
  public void setContentType(String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setContentType");
    if (f != null) {
      f.invoke(this, s);
      return;
    }
    throw new UnsupportedOperationException("setContentType");
  }
  
  public void setStatus(int i)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setStatus");
    if (f != null) {
      // int arguments are boxed as Integer, so the mapped function receives an Integer here rather
      // than a Long.
      f.invoke(this, Integer.valueOf(i));
      return;
    }
    throw new UnsupportedOperationException("setStatus");
  }
  
  public void flushBuffer()
  {
    IFn f = (IFn)RT.get(this.fnMap, "flushBuffer");
    if (f != null) {
      f.invoke(this);
      return;
    }
    throw new UnsupportedOperationException("flushBuffer");
  }
  
  public String getContentType()
  {
    IFn f = (IFn)RT.get(this.fnMap, "getContentType");
    if (f != null) {
      return (String)f.invoke(this);
    }
    throw new UnsupportedOperationException("getContentType");
  }
  
  public void setStatus(int i, String s)
  {
    // Shares the "setStatus" key with the one-argument overload, so a single function must accept
    // both two and three arguments (the proxy included) if both forms are called.
    IFn f = (IFn)RT.get(this.fnMap, "setStatus");
    if (f != null) {
      f.invoke(this, Integer.valueOf(i), s);
      return;
    }
    throw new UnsupportedOperationException("setStatus");
  }
  
  public void setContentLength(int j)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setContentLength");
    if (f != null) {
      f.invoke(this, Integer.valueOf(j));
      return;
    }
    throw new UnsupportedOperationException("setContentLength");
  }
  
  public void sendRedirect(String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "sendRedirect");
    if (f != null) {
      f.invoke(this, s);
      return;
    }
    throw new UnsupportedOperationException("sendRedirect");
  }
  
  public void setHeader(String s, String s1)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setHeader");
    if (f != null) {
      f.invoke(this, s, s1);
      return;
    }
    throw new UnsupportedOperationException("setHeader");
  }
  
  public void setIntHeader(String s, int i)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setIntHeader");
    if (f != null) {
      f.invoke(this, s, Integer.valueOf(i));
      return;
    }
    throw new UnsupportedOperationException("setIntHeader");
  }
  
  public void setBufferSize(int i)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setBufferSize");
    if (f != null) {
      f.invoke(this, Integer.valueOf(i));
      return;
    }
    throw new UnsupportedOperationException("setBufferSize");
  }
  
  public int getBufferSize()
  {
    IFn f = (IFn)RT.get(this.fnMap, "getBufferSize");
    if (f != null) {
      // Any Number works here; a Long result such as 8192 is narrowed to the int 8192.
      return ((Number)f.invoke(this)).intValue();
    }
    throw new UnsupportedOperationException("getBufferSize");
  }
  
  public void sendError(int i)
  {
    // The one- and two-argument sendError overloads share this key, so the mapped function needs
    // both arities.
    IFn f = (IFn)RT.get(this.fnMap, "sendError");
    if (f != null) {
      f.invoke(this, Integer.valueOf(i));
      return;
    }
    throw new UnsupportedOperationException("sendError");
  }
  
  public String encodeURL(String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "encodeURL");
    if (f != null) {
      return (String)f.invoke(this, s);
    }
    throw new UnsupportedOperationException("encodeURL");
  }
  
  public String encodeRedirectUrl(String s)
  {
    // Looked up under "encodeRedirectUrl", a key separate from "encodeRedirectURL", so each
    // spelling needs its own entry.
    IFn f = (IFn)RT.get(this.fnMap, "encodeRedirectUrl");
    if (f != null) {
      return (String)f.invoke(this, s);
    }
    throw new UnsupportedOperationException("encodeRedirectUrl");
  }
  
  public void addIntHeader(String s, int i)
  {
    IFn f = (IFn)RT.get(this.fnMap, "addIntHeader");
    if (f != null) {
      f.invoke(this, s, Integer.valueOf(i));
      return;
    }
    throw new UnsupportedOperationException("addIntHeader");
  }
  
  public void sendError(int i, String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "sendError");
    if (f != null) {
      f.invoke(this, Integer.valueOf(i), s);
      return;
    }
    throw new UnsupportedOperationException("sendError");
  }
  
  public void addDateHeader(String s, long l)
  {
    IFn f = (IFn)RT.get(this.fnMap, "addDateHeader");
    if (f != null) {
      // Numbers.num boxes the long as a Long, so the full 64-bit value reaches the function;
      // setDateHeader does the same.
      f.invoke(this, s, Numbers.num(l));
      return;
    }
    throw new UnsupportedOperationException("addDateHeader");
  }
  
  public void setLocale(Locale locale)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setLocale");
    if (f != null) {
      f.invoke(this, locale);
      return;
    }
    throw new UnsupportedOperationException("setLocale");
  }
  
  public void resetBuffer()
  {
    IFn f = (IFn)RT.get(this.fnMap, "resetBuffer");
    if (f != null) {
      f.invoke(this);
      return;
    }
    throw new UnsupportedOperationException("resetBuffer");
  }
  
  public Locale getLocale()
  {
    IFn f = (IFn)RT.get(this.fnMap, "getLocale");
    if (f != null) {
      return (Locale)f.invoke(this);
    }
    throw new UnsupportedOperationException("getLocale");
  }
  
  public void addHeader(String s, String s1)
  {
    IFn f = (IFn)RT.get(this.fnMap, "addHeader");
    if (f != null) {
      f.invoke(this, s, s1);
      return;
    }
    throw new UnsupportedOperationException("addHeader");
  }
  
  public void setCharacterEncoding(String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setCharacterEncoding");
    if (f != null) {
      f.invoke(this, s);
      return;
    }
    throw new UnsupportedOperationException("setCharacterEncoding");
  }
  
  public boolean containsHeader(String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "containsHeader");
    if (f != null) {
      // A null or non-Boolean result makes this unboxing throw instead of returning false.
      return ((Boolean)f.invoke(this, s)).booleanValue();
    }
    throw new UnsupportedOperationException("containsHeader");
  }
  
  public void addCookie(Cookie cookie)
  {
    IFn f = (IFn)RT.get(this.fnMap, "addCookie");
    if (f != null) {
      f.invoke(this, cookie);
      return;
    }
    throw new UnsupportedOperationException("addCookie");
  }
  
  public void setDateHeader(String s, long l)
  {
    IFn f = (IFn)RT.get(this.fnMap, "setDateHeader");
    if (f != null) {
      f.invoke(this, s, Numbers.num(l));
      return;
    }
    throw new UnsupportedOperationException("setDateHeader");
  }
  
  public String encodeRedirectURL(String s)
  {
    IFn f = (IFn)RT.get(this.fnMap, "encodeRedirectURL");
    if (f != null) {
      return (String)f.invoke(this, s);
    }
    throw new UnsupportedOperationException("encodeRedirectURL");
  }
  
  public ServletOutputStream getOutputStream()
  {
    IFn f = (IFn)RT.get(this.fnMap, "getOutputStream");
    if (f != null) {
      return (ServletOutputStream)f.invoke(this);
    }
    throw new UnsupportedOperationException("getOutputStream");
  }
  
  public PrintWriter getWriter()
  {
    IFn f = (IFn)RT.get(this.fnMap, "getWriter");
    if (f != null) {
      return (PrintWriter)f.invoke(this);
    }
    throw new UnsupportedOperationException("getWriter");
  }
  
  public String encodeUrl(String s)
  {
    // Uses the "encodeUrl" key, distinct from "encodeURL", so mapping one spelling leaves the
    // other unsupported.
    IFn f = (IFn)RT.get(this.fnMap, "encodeUrl");
    if (f != null) {
      return (String)f.invoke(this, s);
    }
    throw new UnsupportedOperationException("encodeUrl");
  }
  
  public boolean isCommitted()
  {
    IFn f = (IFn)RT.get(this.fnMap, "isCommitted");
    if (f != null) {
      return ((Boolean)f.invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isCommitted");
  }
  
  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
    throws T
  {
    // The cast to the type parameter is unchecked, so the throwable leaves unchanged; the declared
    // RuntimeException return only lets callers write throw rethrow(t) so the compiler sees the
    // method end.
    throw (T)t;
  }
}
