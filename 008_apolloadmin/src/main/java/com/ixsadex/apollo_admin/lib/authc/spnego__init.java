/*
 * Registers the Clojure namespace com.ixsadex.apollo-admin.lib.authc.spnego when this class is
 * first initialized. __init0 interns seven vars (enumeration, servlet-request, servlet-response,
 * new-auth-handler, init!, destroy!, authenticate) and stores keyword, symbol and metadata
 * constants in static fields. load then switches into the namespace and gives each var its
 * metadata map and a function object as its root. The static block fixes the order: __init0, then
 * push the namespace and loader bindings, then load, then pop them. Any failure leaves class
 * initialization as an unchecked throw.
 */
package com.ixsadex.apollo_admin.lib.authc;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

/**
 * Loader class for the Clojure namespace com.ixsadex.apollo-admin.lib.authc.spnego. Its static
 * initializer interns the namespace's vars, attaches their metadata and binds each var's root to
 * its function object.
 */
public class spnego__init {
   /**
    * The var clojure.core/in-ns; load calls its root first so the namespace exists and is current
    * before any var is bound.
    */
   public static Var inNsVar;
   /**
    * Unqualified symbol naming this namespace; it is passed to in-ns and compared with
    * clojureCoreSymbol to decide whether the transactional step in load runs.
    */
   public static AFn namespaceSymbol;
   public static AFn clojureCoreSymbol;
   public static Var enumerationVar;
   public static Keyword fileKeyword;
   public static Keyword columnKeyword;
   /**
    * Column 1 and the per-var line and arglists fields hold the same values that the matching
    * metadata maps carry inline; load reads only the maps.
    */
   public static Object columnNumber;
   public static Keyword lineKeyword;
   public static Object enumerationLine;
   public static Keyword arglistsKeyword;
   public static Object enumerationArglists;
   public static Keyword privateKeyword;
   /**
    * Metadata for enumeration, the only var here whose map carries :private true, so other
    * namespaces cannot refer to it by name.
    */
   public static AFn enumerationMeta;
   public static Var servletRequestVar;
   public static Object servletRequestLine;
   public static Object servletRequestArglists;
   public static AFn servletRequestMeta;
   public static Var servletResponseVar;
   public static Object servletResponseLine;
   public static Object servletResponseArglists;
   public static AFn servletResponseMeta;
   /**
    * new-auth-handler, whose arglists hold a single empty vector, so it takes no arguments.
    */
   public static Var newAuthHandlerVar;
   public static Object newAuthHandlerLine;
   public static Object newAuthHandlerArglists;
   public static AFn newAuthHandlerMeta;
   public static Var initVar;
   public static Object initLine;
   public static Object initArglists;
   public static AFn initMeta;
   public static Var destroyVar;
   public static Object destroyLine;
   public static Object destroyArglists;
   public static AFn destroyMeta;
   /**
    * authenticate takes an auth-handler tagged KerberosAuthenticationHandler and a ring-request
    * tagged PersistentArrayMap.
    */
   public static Var authenticateVar;
   public static Object authenticateLine;
   public static Object authenticateArglists;
   public static AFn authenticateMeta;

   static {
      // Any throwable from setup or loading is caught below and rethrown without wrapping.
      try {
         // Must run before load, because load dereferences the vars and metadata maps that this
         // call fills in; with the fields still null, load would fail immediately.
         __init0();
         // Pushes thread bindings for the current namespace and the class loader taken from this
         // class, so that loading resolves classes through the same loader.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.lib.authc.spnego__init").getClassLoader());

         try {
            // Runs inside its own try so that the bindings pushed just above are popped even when
            // loading throws.
            load();
         } finally {
            // Balances the push above; skipping it would leave the loading bindings in place on
            // the calling thread.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // rethrow never returns, and throwing its declared result lets the compiler see that this
         // branch ends.
         throw rethrow(thrown);
      }
   }

   /**
    * Reads only fields set by __init0, so it must not be called before that method; each var is
    * given its metadata and then a fresh function object as its root.
    */
   public static void load() throws Exception {
      ((IFn)inNsVar.getRawRoot()).invoke(namespaceSymbol);
      ((IFn)(new spnego$loading__4958__auto__())).invoke();
      // Symbol equality compares namespace and name; with the values from __init0 the names
      // differ, so the transactional step runs.
      if (!((Symbol)namespaceSymbol).equals(clojureCoreSymbol)) {
         // The function runs inside a Clojure STM transaction, so any refs it changes are updated
         // atomically.
         LockingTransaction.runInTransaction(new spnego$fn__3269());
      }

      // Each var follows the same two steps: metadata first, then the root binding. The vars do
      // not depend on one another's order.
      Var enumeration = enumerationVar;
      enumeration.setMeta((IPersistentMap)enumerationMeta);
      // Replaces whatever root the var had, so loading the namespace again installs a new function
      // object.
      enumeration.bindRoot(new spnego$enumeration());
      Var servletRequest = servletRequestVar;
      servletRequest.setMeta((IPersistentMap)servletRequestMeta);
      servletRequest.bindRoot(new spnego$servlet_request());
      Var servletResponse = servletResponseVar;
      servletResponse.setMeta((IPersistentMap)servletResponseMeta);
      servletResponse.bindRoot(new spnego$servlet_response());
      Var newAuthHandler = newAuthHandlerVar;
      newAuthHandler.setMeta((IPersistentMap)newAuthHandlerMeta);
      newAuthHandler.bindRoot(new spnego$new_auth_handler());
      Var init = initVar;
      init.setMeta((IPersistentMap)initMeta);
      // init! is bound to the class whose name ends in init_BANG_; the exclamation mark in the var
      // name appears as _BANG_ in the class name.
      init.bindRoot(new spnego$init_BANG_());
      Var destroy = destroyVar;
      destroy.setMeta((IPersistentMap)destroyMeta);
      destroy.bindRoot(new spnego$destroy_BANG_());
      Var authenticate = authenticateVar;
      authenticate.setMeta((IPersistentMap)authenticateMeta);
      // authenticate is the last var bound, so once load returns every var in the namespace has a
      // root.
      authenticate.bindRoot(new spnego$authenticate());
   }

   /**
    * Only builds values and interns vars; it invokes no namespace function, so the vars exist
    * without roots until load binds them.
    */
   public static void __init0() {
      // RT.var looks up the named var, interning it if absent; here it returns the existing
      // clojure.core/in-ns.
      inNsVar = (Var)RT.var("clojure.core", "in-ns");
      // Interning with a null namespace gives an unqualified symbol, which is the form in-ns
      // expects.
      namespaceSymbol = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.lib.authc.spnego");
      clojureCoreSymbol = (AFn)Symbol.intern((String)null, "clojure.core");
      enumerationVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "enumeration");
      fileKeyword = (Keyword)RT.keyword((String)null, "file");
      columnKeyword = (Keyword)RT.keyword((String)null, "column");
      // Auto-boxed to Integer; the :line values below are boxed the same way when stored as
      // Object.
      columnNumber = 1;
      lineKeyword = (Keyword)RT.keyword((String)null, "line");
      enumerationLine = 15;
      arglistsKeyword = (Keyword)RT.keyword((String)null, "arglists");
      // A list holding one vector, so enumeration has a single one-argument arity taking coll.
      enumerationArglists = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "coll"))));
      privateKeyword = (Keyword)RT.keyword((String)null, "private");
      // RT.map takes alternating keys and values; this array yields five entries: :private, :file,
      // :column, :line and :arglists.
      enumerationMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "private"),
            Boolean.TRUE,
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            15,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "coll"))))
         }
      );
      servletRequestVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "servlet-request");
      servletRequestLine = 21;
      // The ring-request symbol carries :tag metadata naming clojure.lang.PersistentArrayMap, the
      // type hint recorded for that parameter.
      servletRequestArglists = PersistentList.create(
         Arrays.asList(
            RT.vector(
               ((IObj)Symbol.intern((String)null, "ring-request"))
                  .withMeta(
                     (IPersistentMap)RT.map(
                        new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "clojure.lang.PersistentArrayMap")}
                     )
                  )
            )
         )
      );
      // Unlike enumeration's map, this one has no :private key, so servlet-request is public.
      servletRequestMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            21,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(
               Arrays.asList(
                  RT.vector(
                     ((IObj)Symbol.intern((String)null, "ring-request"))
                        .withMeta(
                           (IPersistentMap)RT.map(
                              new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "clojure.lang.PersistentArrayMap")}
                           )
                        )
                  )
               )
            )
         }
      );
      servletResponseVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "servlet-response");
      servletResponseLine = 32;
      // servlet-response takes one response-state argument whose tag names clojure.lang.Atom.
      servletResponseArglists = PersistentList.create(
         Arrays.asList(
            RT.vector(
               ((IObj)Symbol.intern((String)null, "response-state"))
                  .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "clojure.lang.Atom")}))
            )
         )
      );
      servletResponseMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            32,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(
               Arrays.asList(
                  RT.vector(
                     ((IObj)Symbol.intern((String)null, "response-state"))
                        .withMeta(
                           (IPersistentMap)RT.map(
                              new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "clojure.lang.Atom")}
                           )
                        )
                  )
               )
            )
         }
      );
      newAuthHandlerVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "new-auth-handler");
      newAuthHandlerLine = 41;
      // RT.vector with no arguments gives an empty vector, the zero-argument arity.
      newAuthHandlerArglists = PersistentList.create(Arrays.asList(RT.vector()));
      newAuthHandlerMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            41,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(Arrays.asList(RT.vector()))
         }
      );
      initVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "init!");
      initLine = 45;
      // The second parameter is a map-destructuring form whose :keys vector pulls principal,
      // keytab and name-rules from the options map passed to init!.
      initArglists = PersistentList.create(
         Arrays.asList(
            RT.vector(
               ((IObj)Symbol.intern((String)null, "auth-handler"))
                  .withMeta(
                     (IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "KerberosAuthenticationHandler")})
                  ),
               RT.map(
                  new Object[]{
                     RT.keyword((String)null, "keys"),
                     RT.vector(
                        Symbol.intern((String)null, "principal"), Symbol.intern((String)null, "keytab"), Symbol.intern((String)null, "name-rules")
                     )
                  }
               )
            )
         )
      );
      initMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            45,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(
               Arrays.asList(
                  RT.vector(
                     ((IObj)Symbol.intern((String)null, "auth-handler"))
                        .withMeta(
                           (IPersistentMap)RT.map(
                              new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "KerberosAuthenticationHandler")}
                           )
                        ),
                     RT.map(
                        new Object[]{
                           RT.keyword((String)null, "keys"),
                           RT.vector(
                              Symbol.intern((String)null, "principal"), Symbol.intern((String)null, "keytab"), Symbol.intern((String)null, "name-rules")
                           )
                        }
                     )
                  )
               )
            )
         }
      );
      // destroy! takes only the handler, tagged KerberosAuthenticationHandler like the first
      // parameter of init! and authenticate.
      destroyVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "destroy!");
      destroyLine = 54;
      destroyArglists = PersistentList.create(
         Arrays.asList(
            RT.vector(
               ((IObj)Symbol.intern((String)null, "auth-handler"))
                  .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "KerberosAuthenticationHandler")}))
            )
         )
      );
      destroyMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            54,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(
               Arrays.asList(
                  RT.vector(
                     ((IObj)Symbol.intern((String)null, "auth-handler"))
                        .withMeta(
                           (IPersistentMap)RT.map(
                              new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "KerberosAuthenticationHandler")}
                           )
                        )
                  )
               )
            )
         }
      );
      authenticateVar = (Var)RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "authenticate");
      authenticateLine = 58;
      // Two parameters in one vector: a single arity taking the handler followed by the request
      // map.
      authenticateArglists = PersistentList.create(
         Arrays.asList(
            RT.vector(
               ((IObj)Symbol.intern((String)null, "auth-handler"))
                  .withMeta(
                     (IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "KerberosAuthenticationHandler")})
                  ),
               ((IObj)Symbol.intern((String)null, "ring-request"))
                  .withMeta(
                     (IPersistentMap)RT.map(
                        new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "clojure.lang.PersistentArrayMap")}
                     )
                  )
            )
         )
      );
      // The :file value is the same relative .clj path in all seven metadata maps; only :line and
      // :arglists vary between vars.
      authenticateMeta = (AFn)RT.map(
         new Object[]{
            RT.keyword((String)null, "file"),
            "com/ixsadex/apollo_admin/lib/authc/spnego.clj",
            RT.keyword((String)null, "column"),
            1,
            RT.keyword((String)null, "line"),
            58,
            RT.keyword((String)null, "arglists"),
            PersistentList.create(
               Arrays.asList(
                  RT.vector(
                     ((IObj)Symbol.intern((String)null, "auth-handler"))
                        .withMeta(
                           (IPersistentMap)RT.map(
                              new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "KerberosAuthenticationHandler")}
                           )
                        ),
                     ((IObj)Symbol.intern((String)null, "ring-request"))
                        .withMeta(
                           (IPersistentMap)RT.map(
                              new Object[]{RT.keyword((String)null, "tag"), Symbol.intern((String)null, "clojure.lang.PersistentArrayMap")}
                           )
                        )
                  )
               )
            )
         }
      );
   }

   // Rethrows any throwable unchecked, so checked exceptions escape the static initializer unwrapped.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // T is erased, so this cast is unchecked at run time and the original throwable propagates
      // as is, even a checked exception, without being wrapped.
      throw (T) thrown;
   }
}
