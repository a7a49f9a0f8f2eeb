/*
 * Connects servlet context startup and shutdown, plus clone, hashCode, toString, equals and a
 * static main, to Clojure functions held in private vars of one namespace. Loading the class
 * interns one var per method and then loads the namespace source that defines them. Each call
 * reads the var's current value and passes this first. An unbound or nil var makes the Object
 * methods use java.lang.Object's behavior, while the two lifecycle callbacks and main throw
 * UnsupportedOperationException.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import javax.servlet.ServletContextListener;

/**
 * Servlet context listener whose methods delegate to functions in the Clojure namespace
 * com.ixsadex.apollo-admin.listener, looked up on every call.
 */
public class listener implements ServletContextListener {
private static final Var mainVar;
private static final Var toStringVar;
private static final Var equalsVar;
private static final Var contextInitializedVar;
private static final Var hashCodeVar;
private static final Var contextDestroyedVar;
private static final Var cloneVar;
// Intern the implementation vars first, then load the namespace that binds them.
static{
mainVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-main");
toStringVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-toString");
equalsVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-equals");
contextInitializedVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-contextInitialized");
hashCodeVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-hashCode");
contextDestroyedVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-contextDestroyed");
cloneVar = Var.internPrivate("com.ixsadex.apollo-admin.listener","-clone");
		// The path is resolved on the classpath without a file extension; if loading throws, the
		// static initializer fails and the class cannot be initialized.
		RT.var("clojure.core", "load").invoke("/com/ixsadex/apollo_admin/listener");
}
public Object clone(){
	// Neither this class nor Object implements Cloneable, so without a bound -clone function
	// Object.clone throws CloneNotSupportedException, which rethrow passes on unchecked.
	Object impl = cloneVar.isBound() ? cloneVar.get() : null;
	try {
		if(impl != null)
			return ((IFn)impl).invoke(this);
		else return super.clone();
	} catch (Throwable t) {
		throw rethrow(t);
	}
	}
public int hashCode(){
	Object impl = hashCodeVar.isBound() ? hashCodeVar.get() : null;
	// The function must return a Number; intValue keeps the low 32 bits, so a long 4294967297
	// becomes 1.
	if(impl != null)
		return ((Number)((IFn)impl).invoke(this)).intValue();
	else return super.hashCode();
	}
public String toString(){
	Object impl = toStringVar.isBound() ? toStringVar.get() : null;
	if(impl != null)
		return (String)((IFn)impl).invoke(this);
	else return super.toString();
	}
public boolean equals(Object obj){
	Object impl = equalsVar.isBound() ? equalsVar.get() : null;
	if(impl != null)
		return (Boolean)((IFn)impl).invoke(this,obj);
	else return super.equals(obj);
	}
public void contextInitialized(javax.servlet.ServletContextEvent event){
	Object impl = contextInitializedVar.isBound() ? contextInitializedVar.get() : null;
	if(impl != null)
		 ((IFn)impl).invoke(this,event);
	else throw new UnsupportedOperationException("contextInitialized (com.ixsadex.apollo-admin.listener/-contextInitialized not defined?)");
	}
public void contextDestroyed(javax.servlet.ServletContextEvent event){
	Object impl = contextDestroyedVar.isBound() ? contextDestroyedVar.get() : null;
	if(impl != null)
		 ((IFn)impl).invoke(this,event);
	else throw new UnsupportedOperationException("contextDestroyed (com.ixsadex.apollo-admin.listener/-contextDestroyed not defined?)");
	}
public static void main(String [] args){
	Object impl = mainVar.isBound() ? mainVar.get() : null;
	// applyTo spreads the array, so each command-line string arrives as its own parameter.
	if(impl != null)
		 ((IFn)impl).applyTo(RT.seq(args));
	else throw new UnsupportedOperationException("com.ixsadex.apollo-admin.listener/-main not defined");
	}
// Rethrows any throwable without declaring it.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	throw (T) thrown;
	}
}
