/*
 * Hands every HttpServlet and GenericServlet method overridden here, plus clone, hashCode,
 * toString, equals and a static main, to Clojure functions held in private vars of one namespace.
 * Each call reads its var at that moment, passes this followed by the original arguments, and
 * casts the result; an unbound or nil var falls back to the superclass method. The overloaded
 * service, init and log try a var named for their exact parameter types before a var shared by
 * both overloads. Superclass fallbacks often call back into overridden methods here, so one
 * request or startup can consult several vars in turn.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * HTTP servlet whose methods dispatch to functions in the Clojure namespace
 * com.ixsadex.apollo-admin.servlet, falling back to HttpServlet behavior.
 */
public class servlet extends javax.servlet.http.HttpServlet {
/**
 * Each overridden method name has one var, and service, init and log also have one var per
 * signature, named by appending the parameter types. This lets a single function cover both
 * overloads, or each overload be defined on its own. A var stays unbound until the namespace
 * defines it.
 */
private static final Var mainVar;
private static final Var doPutVar;
private static final Var doHeadVar;
private static final Var getServletConfigVar;
private static final Var toStringVar;
private static final Var getLastModifiedVar;
private static final Var doDeleteVar;
private static final Var logVar;
private static final Var destroyVar;
private static final Var doPostVar;
private static final Var doTraceVar;
private static final Var doGetVar;
private static final Var getInitParameterVar;
private static final Var initVar;
private static final Var getServletNameVar;
private static final Var cloneVar;
private static final Var doOptionsVar;
private static final Var hashCodeVar;
private static final Var getServletInfoVar;
private static final Var serviceVar;
private static final Var getInitParameterNamesVar;
private static final Var equalsVar;
private static final Var getServletContextVar;
private static final Var logStringThrowableVar;
private static final Var logStringVar;
private static final Var initVoidVar;
private static final Var initServletConfigVar;
private static final Var serviceHttpServletRequestHttpServletResponseVar;
private static final Var serviceServletRequestServletResponseVar;
// Intern the implementation vars first, then load the namespace that binds them.
static{
mainVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-main");
doPutVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doPut");
doHeadVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doHead");
getServletConfigVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getServletConfig");
toStringVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-toString");
getLastModifiedVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getLastModified");
doDeleteVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doDelete");
logVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-log");
destroyVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-destroy");
doPostVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doPost");
doTraceVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doTrace");
doGetVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doGet");
getInitParameterVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getInitParameter");
initVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-init");
getServletNameVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getServletName");
cloneVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-clone");
doOptionsVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-doOptions");
hashCodeVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-hashCode");
getServletInfoVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getServletInfo");
serviceVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-service");
getInitParameterNamesVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getInitParameterNames");
equalsVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-equals");
getServletContextVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-getServletContext");
logStringThrowableVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-log-String-Throwable");
logStringVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-log-String");
initVoidVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-init-void");
initServletConfigVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-init-ServletConfig");
serviceHttpServletRequestHttpServletResponseVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-service-HttpServletRequest-HttpServletResponse");
serviceServletRequestServletResponseVar = Var.internPrivate("com.ixsadex.apollo-admin.servlet","-service-ServletRequest-ServletResponse");
		// Loading after interning lets the namespace's definitions bind these same Var objects; if
		// loading throws, the static initializer fails and the class cannot be initialized.
		RT.var("clojure.core", "load").invoke("/com/ixsadex/apollo_admin/servlet");
}
public Object clone(){
	// GenericServlet does not implement Cloneable, so without a bound -clone function Object.clone
	// throws CloneNotSupportedException.
	Object impl = cloneVar.isBound() ? cloneVar.get() : null;
	try {
		if(impl != null)
			return ((IFn)impl).invoke(this);
		else return super.clone();
	} catch (Throwable t) {
		// rethrow lets checked exceptions such as CloneNotSupportedException escape although clone
		// declares none; the throw form gives the compiler a path that ends the method.
		throw rethrow(t);
	}
	}
public java.util.Enumeration getInitParameterNames(){
	// The result is cast to a raw Enumeration; GenericServlet's fallback reads the names through
	// getServletConfig(), which is itself dispatched here.
	Object impl = getInitParameterNamesVar.isBound() ? getInitParameterNamesVar.get() : null;
	if(impl != null)
		return (java.util.Enumeration)((IFn)impl).invoke(this);
	else return super.getInitParameterNames();
	}
public javax.servlet.ServletConfig getServletConfig(){
	// GenericServlet's fallbacks for getInitParameter, getInitParameterNames, getServletContext
	// and getServletName read the config through this method, so a -getServletConfig function
	// changes what they see.
	Object impl = getServletConfigVar.isBound() ? getServletConfigVar.get() : null;
	if(impl != null)
		return (javax.servlet.ServletConfig)((IFn)impl).invoke(this);
	else return super.getServletConfig();
	}
public String getInitParameter(String name){
	Object impl = getInitParameterVar.isBound() ? getInitParameterVar.get() : null;
	if(impl != null)
		return (String)((IFn)impl).invoke(this,name);
	else return super.getInitParameter(name);
	}
public void destroy(){
	Object impl = destroyVar.isBound() ? destroyVar.get() : null;
	if(impl != null)
		 ((IFn)impl).invoke(this);
	else super.destroy();
	}
// Overloaded methods prefer the signature-specific var and fall back to the generic one.
public void service(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	Object impl = serviceHttpServletRequestHttpServletResponseVar.isBound() ? serviceHttpServletRequestHttpServletResponseVar.get() : null;
	if(impl == null)
		impl = serviceVar.isBound() ? serviceVar.get() : null;
	// With only the shared -service var bound, both service overloads call it with three
	// arguments, so the function must tell them apart by argument type, not by arity.
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.service(request,response);
	}
public void init() throws javax.servlet.ServletException{
	// When neither -init-ServletConfig nor -init is bound, the container's init(ServletConfig)
	// reaches this method through GenericServlet after the config is stored, so a -init-void
	// function runs with the config already available.
	Object impl = initVoidVar.isBound() ? initVoidVar.get() : null;
	if(impl == null)
		impl = initVar.isBound() ? initVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this);
	else super.init();
	}
public void log(String msg,Throwable t){
	// GenericServlet's log fallbacks prefix the servlet name and write through
	// getServletContext(), itself dispatched here.
	Object impl = logStringThrowableVar.isBound() ? logStringThrowableVar.get() : null;
	if(impl == null)
		impl = logVar.isBound() ? logVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,msg,t);
	else super.log(msg,t);
	}
public void doGet(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	// Without -doGet, HttpServlet's default answers with an error saying GET is not supported.
	Object impl = doGetVar.isBound() ? doGetVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doGet(request,response);
	}
public void doPost(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	Object impl = doPostVar.isBound() ? doPostVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doPost(request,response);
	}
public javax.servlet.ServletContext getServletContext(){
	Object impl = getServletContextVar.isBound() ? getServletContextVar.get() : null;
	if(impl != null)
		return (javax.servlet.ServletContext)((IFn)impl).invoke(this);
	else return super.getServletContext();
	}
public String getServletName(){
	Object impl = getServletNameVar.isBound() ? getServletNameVar.get() : null;
	if(impl != null)
		return (String)((IFn)impl).invoke(this);
	else return super.getServletName();
	}
public void doHead(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	// HttpServlet's default runs doGet with a response that discards the body, so -doGet also
	// serves HEAD unless -doHead is bound.
	Object impl = doHeadVar.isBound() ? doHeadVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doHead(request,response);
	}
public void doTrace(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	Object impl = doTraceVar.isBound() ? doTraceVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doTrace(request,response);
	}
public void doOptions(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	// HttpServlet's default builds the Allow header from the do methods the runtime class
	// declares, and this class declares all of them, so every method is listed whether or not its
	// var is bound.
	Object impl = doOptionsVar.isBound() ? doOptionsVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doOptions(request,response);
	}
public void doPut(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	Object impl = doPutVar.isBound() ? doPutVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doPut(request,response);
	}
public long getLastModified(javax.servlet.http.HttpServletRequest request){
	// The function must return a Number, converted with longValue; the default of -1 means the
	// time is unknown, and HttpServlet's service then skips conditional-GET handling and calls
	// doGet directly.
	Object impl = getLastModifiedVar.isBound() ? getLastModifiedVar.get() : null;
	if(impl != null)
		return ((Number)((IFn)impl).invoke(this,request)).longValue();
	else return super.getLastModified(request);
	}
public int hashCode(){
	Object impl = hashCodeVar.isBound() ? hashCodeVar.get() : null;
	if(impl != null)
		return ((Number)((IFn)impl).invoke(this)).intValue();
	else return super.hashCode();
	}
public void init(javax.servlet.ServletConfig config) throws javax.servlet.ServletException{
	// A function found here replaces GenericServlet.init(config), which stores the config that
	// getServletConfig returns and then calls init(); neither step happens on this path.
	Object impl = initServletConfigVar.isBound() ? initServletConfigVar.get() : null;
	if(impl == null)
		impl = initVar.isBound() ? initVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,config);
	else super.init(config);
	}
public void doDelete(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	Object impl = doDeleteVar.isBound() ? doDeleteVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.doDelete(request,response);
	}
public boolean equals(Object obj){
	// The result is unboxed from Boolean, so the function must return true or false.
	Object impl = equalsVar.isBound() ? equalsVar.get() : null;
	if(impl != null)
		return (Boolean)((IFn)impl).invoke(this,obj);
	else return super.equals(obj);
	}
public void log(String msg){
	// Checks -log-String, then the -log var shared with the two-argument log above, which receives
	// the throwable as a third argument.
	Object impl = logStringVar.isBound() ? logStringVar.get() : null;
	if(impl == null)
		impl = logVar.isBound() ? logVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,msg);
	else super.log(msg);
	}
public String getServletInfo(){
	Object impl = getServletInfoVar.isBound() ? getServletInfoVar.get() : null;
	if(impl != null)
		return (String)((IFn)impl).invoke(this);
	else return super.getServletInfo();
	}
public void service(javax.servlet.ServletRequest request,javax.servlet.ServletResponse response) throws javax.servlet.ServletException, java.io.IOException{
	// The container calls this overload; HttpServlet's fallback casts to the HTTP types and calls
	// the overload above, which looks up its own vars before reaching the do methods.
	Object impl = serviceServletRequestServletResponseVar.isBound() ? serviceServletRequestServletResponseVar.get() : null;
	if(impl == null)
		impl = serviceVar.isBound() ? serviceVar.get() : null;
	if(impl != null)
		((IFn)impl).invoke(this,request,response);
	else super.service(request,response);
	}
public String toString(){
	Object impl = toStringVar.isBound() ? toStringVar.get() : null;
	if(impl != null)
		return (String)((IFn)impl).invoke(this);
	else return super.toString();
	}
public static void main(String [] args){
	// applyTo spreads the array, so -main receives each string as a separate parameter.
	Object impl = mainVar.isBound() ? mainVar.get() : null;
	if(impl != null)
		 ((IFn)impl).applyTo(RT.seq(args));
	else throw new UnsupportedOperationException("com.ixsadex.apollo-admin.servlet/-main not defined");
	}
// Rethrows any throwable without declaring it.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
	}
}
