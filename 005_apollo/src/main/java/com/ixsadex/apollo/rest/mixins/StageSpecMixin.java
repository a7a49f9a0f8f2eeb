/*
 * Jackson mix-in that makes its target type ignore the stageClass property.
 */
package com.ixsadex.apollo.rest.mixins;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(value = "stageClass")
public class StageSpecMixin {
}
