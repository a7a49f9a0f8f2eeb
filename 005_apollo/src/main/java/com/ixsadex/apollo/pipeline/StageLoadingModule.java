/*
 * Tells the auto-loading module to scan for classes carrying the stages package's Stage
 * annotation. Each subclass picks the base stage type through getBaseStageClass.
 */
package com.ixsadex.apollo.pipeline;

import com.google.inject.TypeLiteral;
import com.ixsadex.apollo.service.AutoLoadingModule;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;

public abstract class StageLoadingModule extends AutoLoadingModule {

    @Override
    protected Collection<Class<? extends Annotation>> getAnnotationsToScanFor() {
        Collection<Class<? extends Annotation>> annotations = new ArrayList<Class<? extends Annotation>>();
        // This annotation comes from the stages subpackage and is a different class from the
        // same-package Stage type used in the generic bounds below.
        annotations.add(com.ixsadex.apollo.pipeline.stages.Stage.class);
        return annotations;
    }

    @Override
    protected TypeLiteral<? extends Stage> getBaseClass() {
        return getBaseStageClass();
    }

    protected abstract TypeLiteral<? extends Stage> getBaseStageClass();
}
