/*
 * Narrows stage discovery to index stages: scanning looks for IndexStage subclasses in packages
 * read from configuration.
 */
package com.ixsadex.apollo.pipeline.index;

import com.google.inject.TypeLiteral;
import com.ixsadex.apollo.common.util.TypeUtils;
import com.ixsadex.apollo.pipeline.Stage;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.StageLoadingModule;
import com.netflix.config.ConfigurationManager;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.ArrayList;
import java.util.Collection;

@AutoBindSingleton
public class IndexStageLoadingModule extends StageLoadingModule {

  @Override
  protected TypeLiteral<? extends Stage> getBaseStageClass() {
    return new TypeLiteral<IndexStage<? extends StageConfig>>(){};
  }

  @Override
  protected Collection<String> getPackagesToScan() {
    // Reads the list property com.ixsadex.apollo.pipeline.index.stages.packages. When it is
    // absent, the base class's packages serve as the default.
    return TypeUtils.toStringCollection(ConfigurationManager.getConfigInstance().getList("com.ixsadex.apollo.pipeline.index.stages.packages", new ArrayList(super.getPackagesToScan())));
  }
}
