/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.apollo.uri into the running Clojure runtime
 * when this class is initialized. The static block first fills every constant field through
 * __init0 and pushes namespace and class-loader bindings. It then calls load, which switches to
 * the namespace, runs the loading function object, registers the namespace inside a transaction
 * unless it is clojure.core, and gives each of twelve vars its metadata map and its function
 * object. The static fields are state written once by __init0 and read by load, so __init0 must
 * run before load. Any failure escapes the initializer as an unchecked throw.
 */
package com.ixsadex.apollo_admin.apollo;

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

/**
 * Holds the constants for one namespace plus the two steps that use them: __init0 builds the
 * constants and load installs them, both run once from the static initializer in that order.
 */
public class uri__init {
    /**
     * The clojure.core/in-ns var, whose root function load calls to make the uri namespace current
     * before any var is bound.
     */
    public static Var const__0;
    /**
     * Symbol naming the namespace being loaded; it is passed to in-ns and compared against
     * const__2.
     */
    public static AFn const__1;
    /**
     * The clojure.core symbol, used only to decide whether namespace registration can be skipped.
     */
    public static AFn const__2;
    /**
     * Var for get-instance-service-method; load attaches the metadata map in const__12 to it
     * before binding its root.
     */
    public static Var const__3;
    /**
     * const__4 through const__11 hold the keyword keys and single values that also appear inside
     * the map in const__12; load reads the map itself, not these separate fields.
     */
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static Keyword const__9;
    public static Object const__10;
    public static Keyword const__11;
    /**
     * Metadata map for get-instance-service-method, marked :private true, with its source file,
     * column, line and a single arglist of instance, method-name and verb.
     */
    public static AFn const__12;
    /**
     * From here each var follows the same group: the Var, then its :line value and arglists as two
     * Objects, then the full metadata map that load passes to setMeta.
     */
    public static Var const__13;
    public static Object const__14;
    public static Object const__15;
    /**
     * The :doc keyword, present in the maps of those vars that carry a doc string.
     */
    public static Keyword const__16;
    public static AFn const__17;
    public static Var const__18;
    public static Object const__19;
    public static Object const__20;
    public static AFn const__21;
    public static Var const__22;
    public static Object const__23;
    public static Object const__24;
    public static AFn const__25;
    public static Var const__26;
    public static Object const__27;
    public static Object const__28;
    public static AFn const__29;
    public static Var const__30;
    public static Object const__31;
    public static Object const__32;
    public static AFn const__33;
    public static Var const__34;
    public static Object const__35;
    public static Object const__36;
    public static AFn const__37;
    public static Var const__38;
    public static Object const__39;
    public static Object const__40;
    public static AFn const__41;
    public static Var const__42;
    public static Object const__43;
    public static Object const__44;
    public static AFn const__45;
    public static Var const__46;
    public static Object const__47;
    public static Object const__48;
    public static AFn const__49;
    public static Var const__50;
    public static Object const__51;
    public static Object const__52;
    public static AFn const__53;
    public static Var const__54;
    public static Object const__55;
    public static Object const__56;
    /**
     * Last metadata map, for get-all-address-set, which load reads as the final setMeta in its
     * sequence.
     */
    public static AFn const__57;

    /**
     * Installs the namespace: selects it, runs its loading step, registers it if needed, then
     * binds the twelve vars in a fixed order. It relies on __init0 having already filled every
     * field it reads.
     */
    public static void load() {
	((IFn) const__0.getRawRoot()).invoke(const__1);
	((IFn) new uri$loading__4958__auto__()).invoke();
	// Equality of the namespace symbol with clojure.core decides the branch; since const__1 names
	// the uri namespace, the else branch runs and the namespace is registered.
	if(((Symbol)const__1).equals(const__2))
	    {
	    }
	else
	    {
	    // Checked exceptions thrown by the transaction are rethrown unchecked so load keeps a
	    // plain signature.
	    try {
		// Registration runs inside a LockingTransaction, so its change to shared runtime state is
		// made under transaction control.
		LockingTransaction.runInTransaction(new uri$fn__3485());
	    }
	    catch(Exception e) {
		// sneakyThrow never returns normally; the throw keyword only satisfies the compiler's flow
		// analysis.
		throw sneakyThrow(e);
	    }
	    }
	// Each var gets its metadata through setMeta before bindRoot, so its root function is set only
	// after the var already carries its :private, :doc and arglist data.
	Var var = const__3;
	var.setMeta((IPersistentMap) const__12);
	// Binds the private three-argument function taking instance, method-name and verb.
	var.bindRoot(new uri$get_instance_service_method());
	var = const__13;
	var.setMeta((IPersistentMap) const__17);
	// Binds the private one-argument converter; its doc string describes turning a UriSpec
	// variable such as id: [0-9]+ into a name plus regex map.
	var.bindRoot(new uri$parse_variable_for_clout());
	var = const__18;
	var.setMeta((IPersistentMap) const__21);
	// This var's map, const__21, has no :private entry, so it is public, one of four public vars
	// along with make-service-method-uri-builder, map-resource-method-params and
	// get-all-address-set.
	var.bindRoot(new uri$uri_spec__GT_cloute_route());
	var = const__22;
	var.setMeta((IPersistentMap) const__25);
	// Private two-argument function taking input and param-key.
	var.bindRoot(new uri$get_param_part_value());
	var = const__26;
	var.setMeta((IPersistentMap) const__29);
	// Private function taking uri-spec and input; its doc string says it url-encodes variables
	// that do not match the name-colon-pattern form.
	var.bindRoot(new uri$zip_variable_part_params());
	var = const__30;
	var.setMeta((IPersistentMap) const__33);
	// Private function taking uri-spec and kw-params that, by its doc string, returns the built
	// path as a string.
	var.bindRoot(new uri$build_uri_spec());
	var = const__34;
	var.setMeta((IPersistentMap) const__37);
	// Private function of one instance returning, by its doc string, the protocol, address and
	// port prefix.
	var.bindRoot(new uri$get_service_base_url());
	var = const__38;
	var.setMeta((IPersistentMap) const__41);
	// Private function of one instance; its doc string says the id is the address and port pair.
	var.bindRoot(new uri$instance_id());
	var = const__42;
	var.setMeta((IPersistentMap) const__45);
	// Private four-argument lookup taking service-cache, service, version and host-port.
	var.bindRoot(new uri$find_instance_by_id());
	var = const__46;
	var.setMeta((IPersistentMap) const__49);
	// Public five-argument builder taking service-cache, service-name, service-version,
	// method-name and request-method.
	var.bindRoot(new uri$make_service_method_uri_builder());
	var = const__50;
	var.setMeta((IPersistentMap) const__53);
	// Public one-argument function over params.
	var.bindRoot(new uri$map_resource_method_params());
	var = const__54;
	var.setMeta((IPersistentMap) const__57);
	// Last binding; public one-argument function over service-cache.
	var.bindRoot(new uri$get_all_address_set());
    }

    static {
	// Any Throwable from building constants or loading is caught and rethrown unchecked, so class
	// initialization fails with the original exception.
	try {
	    // Constants must exist before load reads them, so this call comes first.
	    __init0();
	    // Looks the class up by name to reach the class loader that loaded it.
	    Class uri = Class.forName("com.ixsadex.apollo_admin.apollo.uri__init");
	    // Pushes thread bindings for the current namespace and loader, so namespace changes made
	    // by load stay local to this load.
	    clojure.lang.Compiler.pushNSandLoader(uri.getClassLoader());
	    try {
		// Runs with the bindings pushed just above in effect.
		load();
	    } finally {
		// Pops the bindings in finally so they are removed even when load throws, keeping the
		// thread's bindings balanced.
		Var.popThreadBindings();
	    }
	}
	catch(Throwable t) {
	    // The declared return type lets this appear as a throw statement; the call itself always
	    // throws.
	    throw sneakyThrow(t);
	}
    }

    /**
     * Builds every constant field once, interning symbols and keywords and looking up or creating
     * vars in the uri namespace. It must finish before load runs.
     */
    public static void __init0() {
	// RT.var resolves the in-ns var from clojure.core by namespace and name strings.
	const__0 = (Var)RT.var("clojure.core", "in-ns");
	// The namespace symbol uses hyphens, apollo-admin, while the Java package uses underscores,
	// the usual Clojure mapping of names to class paths.
	const__1 = (AFn)Symbol.intern(null, "com.ixsadex.apollo-admin.apollo.uri");
	const__2 = (AFn)Symbol.intern(null, "clojure.core");
	const__3 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-instance-service-method");
	// RT.keyword with a null namespace interns an unqualified keyword, here :file.
	const__4 = (Keyword)RT.keyword(null, "file");
	const__5 = (Keyword)RT.keyword(null, "column");
	const__6 = (Object)Integer.valueOf(1);
	const__7 = (Keyword)RT.keyword(null, "line");
	const__8 = (Object)Integer.valueOf(8);
	const__9 = (Keyword)RT.keyword(null, "arglists");
	// Arglists are stored as a list of vectors, one vector per arity; here a single arity of three
	// symbols.
	const__10 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "instance"),
							(Symbol)Symbol.intern(null, "method-name"),
							(Symbol)Symbol.intern(null, "verb")
						    })
						}));
	const__11 = (Keyword)RT.keyword(null, "private");
	// RT.map builds the metadata map from alternating keys and values; the :file value is the path
	// of the namespace source relative to the classpath.
	const__12 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(8),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "instance"),
											(Symbol)Symbol.intern(null, "method-name"),
											(Symbol)Symbol.intern(null, "verb")
										    })
										}))
						});
	const__13 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "parse-variable-for-clout");
	const__14 = (Object)Integer.valueOf(12);
	// Single arity with one parameter, v.
	const__15 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "v")
						    })
						}));
	const__16 = (Keyword)RT.keyword(null, "doc");
	// The :doc entry in this map holds the description that documentation lookup shows for
	// parse-variable-for-clout.
	const__17 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(12),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "v")
										    })
										})),
						    (Keyword)RT.keyword(null, "doc"),
						    (Object)"Converts a UriSpec variable like 'id: [0-9]+'\n   into a cloute compatible form: '[\":id\" {:id #\"[0-9]+\"}"
						});
	// The var name contains ->, which the bound class name spells as __GT_.
	const__18 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "uri-spec->cloute-route");
	const__19 = (Object)Integer.valueOf(21);
	const__20 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "uri-spec")
						    })
						}));
	// Unlike the neighbouring maps this one has no :private key, which makes
	// uri-spec->cloute-route a public var.
	const__21 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(21),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "uri-spec")
										    })
										})),
						    (Keyword)RT.keyword(null, "doc"),
						    (Object)"Takes a path like /api/v1/collections/:id\n     and turns it into [\"/collections/:id\" {}]\n     which is used by clout, the routing library\n     used in this app."
						});
	const__22 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-param-part-value");
	const__23 = (Object)Integer.valueOf(36);
	// Single arity taking input and param-key.
	const__24 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "input"),
							(Symbol)Symbol.intern(null, "param-key")
						    })
						}));
	const__25 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(36),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "input"),
											(Symbol)Symbol.intern(null, "param-key")
										    })
										}))
						});
	const__26 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "zip-variable-part-params");
	const__27 = (Object)Integer.valueOf(42);
	// Single arity taking uri-spec and input.
	const__28 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "uri-spec"),
							(Symbol)Symbol.intern(null, "input")
						    })
						}));
	const__29 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(42),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "uri-spec"),
											(Symbol)Symbol.intern(null, "input")
										    })
										})),
						    (Keyword)RT.keyword(null, "doc"),
						    (Object)"Aceepts a UriSpec and a string/value hash-map.\n  Returns a map of keys of variable UriSpec.getParts.\n  Also url-encodes variables which are not in form of #'^.+: ?.+$'"
						});
	const__30 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "build-uri-spec");
	const__31 = (Object)Integer.valueOf(57);
	// Single arity taking uri-spec and kw-params.
	const__32 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "uri-spec"),
							(Symbol)Symbol.intern(null, "kw-params")
						    })
						}));
	const__33 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(57),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "uri-spec"),
											(Symbol)Symbol.intern(null, "kw-params")
										    })
										})),
						    (Keyword)RT.keyword(null, "doc"),
						    (Object)"Accepts a UriSpec object and kw-params\n   (path params).\n   Builds the UriSpec using the kw-params\n   and returns a string."
						});
	const__34 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-service-base-url");
	const__35 = (Object)Integer.valueOf(70);
	// Single arity with one parameter, instance.
	const__36 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "instance")
						    })
						}));
	const__37 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(70),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "instance")
										    })
										})),
						    (Keyword)RT.keyword(null, "doc"),
						    (Object)"Returns the $protocol://$address:$port/\n   portion of the service instance."
						});
	const__38 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "instance-id");
	const__39 = (Object)Integer.valueOf(79);
	// Single arity with one parameter, instance.
	const__40 = (Object)PersistentList.create(
					java.util.Arrays.asList(new Object[]{
					    RT.vector(new Object[]{
						(Symbol)Symbol.intern(null, "instance")
					    })
					}));
	const__41 = (AFn)RT.map(
					new Object[]{
					    (Keyword)RT.keyword(null, "private"),
					    (Object)Boolean.TRUE,
					    (Keyword)RT.keyword(null, "file"),
					    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
					    (Keyword)RT.keyword(null, "column"),
					    (Object)Integer.valueOf(1),
					    (Keyword)RT.keyword(null, "line"),
					    (Object)Integer.valueOf(79),
					    (Keyword)RT.keyword(null, "arglists"),
					    (Object)PersistentList.create(
									java.util.Arrays.asList(new Object[]{
									    RT.vector(new Object[]{
										(Symbol)Symbol.intern(null, "instance")
									    })
									})),
					    (Keyword)RT.keyword(null, "doc"),
					    (Object)"For now, we're using address:port as the 'id'.\n   It might be nice if in the future, we switch to\n   using real instance IDs (UUID) so we're not\n   exposing IPs in the UI/API"
					});
	const__42 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "find-instance-by-id");
	const__43 = (Object)Integer.valueOf(87);
	// The service-cache parameter symbol carries :tag ServiceCache metadata, a type hint that
	// stays visible in the arglists.
	const__44 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							((IObj)Symbol.intern(null, "service-cache")).withMeta((IPersistentMap)
							    RT.map(
								new Object[]{
								    (Keyword)RT.keyword(null, "tag"),
								    (Object)Symbol.intern(null, "ServiceCache")
								})),
							(Symbol)Symbol.intern(null, "service"),
							(Symbol)Symbol.intern(null, "version"),
							(Symbol)Symbol.intern(null, "host-port")
						    })
						}));
	const__45 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "private"),
						    (Object)Boolean.TRUE,
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(87),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											((IObj)Symbol.intern(null, "service-cache")).withMeta((IPersistentMap)
											    RT.map(
												new Object[]{
												    (Keyword)RT.keyword(null, "tag"),
												    (Object)Symbol.intern(null, "ServiceCache")
												})),
											(Symbol)Symbol.intern(null, "service"),
											(Symbol)Symbol.intern(null, "version"),
											(Symbol)Symbol.intern(null, "host-port")
										    })
										}))
						});
	const__46 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "make-service-method-uri-builder");
	const__47 = (Object)Integer.valueOf(95);
	// Five-parameter arity; none of these symbols carries a type hint.
	const__48 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "service-cache"),
							(Symbol)Symbol.intern(null, "service-name"),
							(Symbol)Symbol.intern(null, "service-version"),
							(Symbol)Symbol.intern(null, "method-name"),
							(Symbol)Symbol.intern(null, "request-method")
						    })
						}));
	// No :private key here, so make-service-method-uri-builder is public.
	const__49 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(95),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "service-cache"),
											(Symbol)Symbol.intern(null, "service-name"),
											(Symbol)Symbol.intern(null, "service-version"),
											(Symbol)Symbol.intern(null, "method-name"),
											(Symbol)Symbol.intern(null, "request-method")
										    })
										}))
						});
	const__50 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "map-resource-method-params");
	const__51 = (Object)Integer.valueOf(105);
	const__52 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "params")
						    })
						}));
	// No :private key, so map-resource-method-params is public.
	const__53 = (AFn)RT.map(
						new Object[]{
						    (Keyword)RT.keyword(null, "file"),
						    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
						    (Keyword)RT.keyword(null, "column"),
						    (Object)Integer.valueOf(1),
						    (Keyword)RT.keyword(null, "line"),
						    (Object)Integer.valueOf(105),
						    (Keyword)RT.keyword(null, "arglists"),
						    (Object)PersistentList.create(
										java.util.Arrays.asList(new Object[]{
										    RT.vector(new Object[]{
											(Symbol)Symbol.intern(null, "params")
										    })
										}))
						});
	// Var for get-all-address-set, the last of the twelve vars.
	const__54 = (Var)RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-all-address-set");
	const__55 = (Object)Integer.valueOf(111);
	const__56 = (Object)PersistentList.create(
						java.util.Arrays.asList(new Object[]{
						    RT.vector(new Object[]{
							(Symbol)Symbol.intern(null, "service-cache")
						    })
						}));
	// No :private key, so get-all-address-set is public.
	const__57 = (AFn)RT.map(
					new Object[]{
					    (Keyword)RT.keyword(null, "file"),
					    (Object)"com/ixsadex/apollo_admin/apollo/uri.clj",
					    (Keyword)RT.keyword(null, "column"),
					    (Object)Integer.valueOf(1),
					    (Keyword)RT.keyword(null, "line"),
					    (Object)Integer.valueOf(111),
					    (Keyword)RT.keyword(null, "arglists"),
					    (Object)PersistentList.create(
									java.util.Arrays.asList(new Object[]{
									    RT.vector(new Object[]{
										(Symbol)Symbol.intern(null, "service-cache")
									    })
									}))
					});
    }

    // Rethrows any throwable unchecked, so callers need not declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The unchecked cast to T is erased at runtime, so the original throwable propagates
	// unchanged.
	throw (T) thrown;
    }
}
