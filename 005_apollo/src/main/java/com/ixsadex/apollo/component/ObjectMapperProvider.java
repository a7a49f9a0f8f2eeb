/*
 * Supplies one Jackson ObjectMapper, built once by ObjectMapperFactory when the class loads, to
 * every injection point; get() always returns that same static instance.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.netflix.governator.annotations.AutoBindSingleton;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@AutoBindSingleton
@Singleton
public class ObjectMapperProvider implements Provider<ObjectMapper> {
    private static final ObjectMapper objectMapper = ObjectMapperFactory.create();

    @Override
    public ObjectMapper get() {
        return objectMapper;
    }
}
