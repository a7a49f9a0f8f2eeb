/*
 * Supplies ItemReader instances that turn stored bytes back into items. One is a shared
 * pass-through reader that hands back the array it is given. The other parses the bytes into a
 * fixed class with a Jackson ObjectMapper.
 */
package com.ixsadex.apollo.store;

import java.io.IOException;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class ItemReaders {

    public static class JacksonItemReader<T> implements ItemReader<T> {

        private final ObjectMapper mapper;

        private final Class<T> clazz;

        public JacksonItemReader(ObjectMapper mapper, Class<T> clazz) {
            this.mapper = mapper;
            this.clazz = clazz;
        }

        @Override
        public T read(byte[] bytes) throws IOException {
            // Parse errors from the mapper reach the caller as IOException.
            return mapper.readValue(bytes, clazz);
        }
    }

    private static ItemReader<byte[]> DEFAULT_READER = new ItemReader<byte[]>() {
        @Override
        public byte[] read(byte[] bytes) throws IOException {
            return bytes;
        }
    };

    public static ItemReader<byte[]> newDefaultReader() {
        return DEFAULT_READER;
    }

    public static <T> ItemReader<T> newJacksonReader(ObjectMapper mapper, Class<T> clazz) {
        return new JacksonItemReader<T>(mapper, clazz);
    }
}
