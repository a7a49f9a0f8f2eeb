/*
 * Base for Guice modules that scan packages for classes carrying given annotations and add each
 * one assignable to a base type to a set multibinding as an eager singleton. Subclasses supply the
 * annotations and the base type, and packages default to a single base package.
 */
package com.ixsadex.apollo.service;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.netflix.config.ConfigurationManager;
import com.netflix.governator.lifecycle.ClasspathScanner;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.configuration.Configuration;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Module base class that uses Governator to find components in the classpath matching given annotations
 */
public abstract class AutoLoadingModule implements Module {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void configure(Binder binder) {
        final Collection<Class<? extends Annotation>> annotations = getAnnotationsToScanFor();
        // Scanning happens inside configure, so it runs each time the module is installed.
        final ClasspathScanner scanner = new ClasspathScanner(getPackagesToScan(), annotations);
        final Set<Class<?>> foundClasses = scanner.getClasses();
        log.info("Found classes annotated with " + annotations + ": " + foundClasses);


        // Use a multibinder
        final Multibinder multibinder = Multibinder.newSetBinder(binder, getBaseClass());
        for (Class<?> cls : foundClasses) {
            // Annotated classes that are not assignable to the base type's raw class are skipped
            // without error.
            if (getBaseClass().getRawType().isAssignableFrom(cls)) {
                multibinder.addBinding().to(cls).asEagerSingleton();
            }
        }
    }

    protected Configuration getConfiguration() {
        // Returns the global Archaius configuration instance rather than one passed in.
        return ConfigurationManager.getConfigInstance();
    }

    protected abstract Collection<Class<? extends Annotation>> getAnnotationsToScanFor();

    protected abstract TypeLiteral<?> getBaseClass();

    protected Collection<String> getPackagesToScan() {
        // A fresh list each call, so subclasses may extend it.
        final Collection<String> packages = new ArrayList<String>();
        packages.add("com.ixsadex");
        return packages;
    }
}
