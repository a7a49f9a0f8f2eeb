/*
 * Counterpart of the readers: supplies ItemWriter instances that turn items into bytes. One is a
 * shared pass-through writer for byte arrays; the other serializes any item to JSON bytes with a
 * Jackson ObjectMapper.
 */
package com.ixsadex.apollo.store;

import java.io.IOException;

import shaded.org.codehaus.jackson.map.ObjectMapper;

public class ItemWriters {

    public static class JacksonItemWriter<T> implements ItemWriter<T> {

        private final ObjectMapper mapper;

        private final Class<T> clazz;

        public JacksonItemWriter(ObjectMapper mapper, Class<T> clazz) {
            this.mapper = mapper;
            this.clazz = clazz;
        }

        @Override
        public byte[] write(T item) throws IOException {
            return mapper.writeValueAsBytes(item);
        }
    }

    /**
     * One instance serves every caller, and it returns the very array it receives.
     */
    private static ItemWriter<byte[]> DEFAULT_WRITER = new ItemWriter<byte[]>() {
        @Override
        public byte[] write(byte[] item) throws IOException {
            return item;
        }
    };

    public static ItemWriter<byte[]> newDefaultWriter() {
        return DEFAULT_WRITER;
    }

    public static <T> ItemWriter<T> newJacksonWriter(ObjectMapper mapper, Class<T> clazz) {
        return new JacksonItemWriter<T>(mapper, clazz);
    }
}
