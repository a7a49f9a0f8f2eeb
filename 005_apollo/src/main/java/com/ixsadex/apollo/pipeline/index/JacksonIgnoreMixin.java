/*
 * Jackson mix-in that hides all fields and getters from auto-detection.
 */
package com.ixsadex.apollo.pipeline.index;

import shaded.org.codehaus.jackson.annotate.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility= JsonAutoDetect.Visibility.NONE, getterVisibility= JsonAutoDetect.Visibility.NONE)
public abstract class JacksonIgnoreMixin {

}
