/*
 * Jackson mix-in that makes its target type ignore the features property.
 */
package com.ixsadex.apollo.rest.mixins;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(value = "features")
public abstract class CollectionMixin {
}
