/*
 * Installs the change-vals multimethod on its var: the outer function binds a new MultiFn built
 * from the nested dispatch function, with :default as the fallback and clojure.core's global
 * hierarchy for isa? lookups. The dispatch function tests a value's type in a fixed order and
 * returns the first matching keyword.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.MultiFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defmulti change-vals (fn [x] ...)): turns the error tree of schema.core/check into plain data. Dispatch is
 * on the kind of value: :map :symbol :error (a ValidationError) :list :vector :set, else :default.
 */
public final class models$fn__2804 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "change-vals");
    public static final Var const__1 = RT.var("clojure.core", "global-hierarchy");
    public static final Keyword const__2 = RT.keyword(null, "default");

    public Object invoke() {
        Var v = const__0;
        // An existing MultiFn is kept, so reloading does not drop methods already added; this path
        // returns nil, while the other returns the var.
        if (v.hasRoot() && v.getRawRoot() instanceof MultiFn) {
            return null;
        }
        v.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models.clj", RT.keyword(null, "line"), 27));
        v.bindRoot(new MultiFn("change-vals", new fn__2806(), const__2, const__1));
        return v;
    }

    public static final class fn__2806 extends AFunction {
        public static final Keyword const__0 = RT.keyword(null, "map");
        public static final Keyword const__1 = RT.keyword(null, "symbol");
        public static final Keyword const__2 = RT.keyword(null, "error");
        public static final Keyword const__3 = RT.keyword(null, "list");
        public static final Keyword const__4 = RT.keyword(null, "vector");
        public static final Keyword const__5 = RT.keyword(null, "set");
        public static final Keyword const__6 = RT.keyword(null, "default");

        public Object invoke(Object x) {
            // Order matters: a record implements IPersistentMap, so it dispatches as :map.
            if (x instanceof clojure.lang.IPersistentMap) return const__0;
            if (x instanceof clojure.lang.Symbol) return const__1;
            // This matches the exact class name, so a subclass would fall through to the later
            // tests.
            if (x != null && "schema.utils.ValidationError".equals(x.getClass().getName())) return const__2;
            if (x instanceof clojure.lang.ISeq) return const__3;
            if (x instanceof clojure.lang.IPersistentVector) return const__4;
            if (x instanceof clojure.lang.IPersistentSet) return const__5;
            // nil and anything else unmatched, such as a string or number, dispatch as :default.
            return const__6;
        }
    }
}
