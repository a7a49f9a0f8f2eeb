/*
 * Base read-only store that turns raw stored bytes into items of type T. getItem asks the
 * parameterized getItemBytes for bytes and a version, returns absent for a missing item, and
 * otherwise deserializes through the ItemReader under a timer and rewraps the result with the
 * original version and children flag. getItems lists ids with the given URI parameters, then
 * checks and fetches each one with those same parameters. Item paths come from expanding a
 * storePath + "/{_id}" template with those parameters.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.ixsadex.apollo.store.ItemReader;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import shaded.org.codehaus.jackson.map.JsonMappingException;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Implements the basic methods for reading items from the store.
 */
public abstract class AbstractItemReadStore<T extends Object> implements ItemReadStore<T> {

    public static final String CHARSET = "UTF-8";

    /**
     * Named after the runtime subclass, so log lines show which concrete store produced them.
     */
    protected final Logger LOG = LoggerFactory.getLogger(this.getClass());
    protected final String itemPath;
    protected final MetricRegistry metricRegistry;
    protected final Timer deserializeTimer;
    protected final Timer getItemTimer;
    protected final Timer listItemsTimer;

    protected final ItemReader<T> itemReader;

    public AbstractItemReadStore(MetricRegistry metricRegistry, String storePath, ItemReader<T> itemReader) {
        this.metricRegistry = metricRegistry;
        // For example, storePath "/items" and id "abc" expand to the path "/items/abc" in getPath.
        itemPath = storePath + "/{_id}";
        // Metric names include the concrete class, so each subclass records to its own timers.
        this.deserializeTimer = this.metricRegistry.timer(MetricRegistry.name(this.getClass(), "deserialize"));
        this.getItemTimer = this.metricRegistry.timer(MetricRegistry.name(this.getClass(), "getItem"));
        this.listItemsTimer = this.metricRegistry.timer(MetricRegistry.name(this.getClass(), "listItems"));

        this.itemReader = itemReader;
    }

    /**
     * Checks the store to determine if an item exists with the given id
     *
     * @param id the id of this item
     *
     * @return true if an item was found with this id
     */
    @Override
    public boolean hasItem(String id) throws ItemStoreException {
        // A fresh mutable map is passed because getPath writes "_id" into the parameter map.
        return hasItem(id, new HashMap<String, Object>());
    }


    @Override
    public ItemAndVersion<T> getItem(String id) throws ItemStoreException {
        return getItem(id, new HashMap<String, Object>());
    }

    @Override
    public ItemAndVersion<T> getItem(String id, Map<String, Object> uriParams) throws ItemStoreException {
        ItemAndVersion<byte[]> itemWithVersion = getItemBytes(id, uriParams);
        // A missing item returns absent without any deserialization.
        if (!itemWithVersion.isPresent()) {
            return ItemAndVersion.absent();
        }
        byte[] jsonBytes = itemWithVersion.get();
        try {
            T item = convert(jsonBytes);
            // Only the payload changes; the version and children flag come straight from the byte
            // wrapper.
            return ItemAndVersion.of(item, itemWithVersion.hasChildren(), itemWithVersion.version());
        } catch (Exception e) {
            LOG.error("Error deserializing item with id " + id + " and params " + uriParams + ": ", e);
            throw new ItemStoreException.ItemDeserializationException("Error deserializing item with id " + id + " and params " + uriParams + ": ", e);
        }
    }

    /**
     * A JsonMappingException becomes ItemDeserializationException with the raw JSON text in its
     * message, and any other exception is wrapped in RuntimeException. The timer is stopped in
     * finally, so failed reads are timed as well.
     */
    protected T convert(byte[] jsonBytes) {
        T item;

        Timer.Context timer = deserializeTimer.time();
        try {
            item = itemReader.read(jsonBytes);
        } catch (JsonMappingException e) {
            String json;

            try {
                json = new String(jsonBytes, CHARSET);
            } catch (Exception e1) {
                LOG.warn("Error converting jsonBytes to UTF-8 String", e1);
                // A placeholder keeps the error message usable when the bytes cannot be decoded.
                json = "!!Could not convert bytes to JSON string!!";
            }
            throw new ItemStoreException.ItemDeserializationException("Could not deserialize JSON '" + json + "'", e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            timer.stop();
        }

        return item;
    }

    /**
     * Reads all items from the store
     *
     * @return a list of items
     *
     * @throws ItemStoreException if an exception occurs while reading from the store
     */
    @Override
    public List<T> getItems() throws ItemStoreException {
        return getItems(new HashMap<String, Object>());
    }

    @Override
    public List<T> getItems(Map<String, Object> uriParams) throws ItemStoreException {
        // Each id is checked with hasItem before reading, and absent results are also skipped, so
        // the list can be shorter than the id list but never contains gaps.
        List<String> ids = listItems(uriParams);
        List<T> items = new ArrayList<>(ids.size());

        for (String id : ids) {
            if (hasItem(id, uriParams)) {
                ItemAndVersion<T> item = getItem(id, uriParams);
                if (item.isPresent()) {
                    items.add(item.get());
                }
            }
        }
        return items;
    }

    @Override
    public List<String> listItems() throws ItemStoreException {
        // Passes an empty map that cannot be modified, unlike the other no-argument methods, which
        // pass a fresh HashMap.
        return listItems(Collections.<String, Object>emptyMap());
    }

    /**
     * Adds "_id" to the caller's map, which must therefore be modifiable. UriBuilder encodes the
     * values, and entries that match no variable in the template do not appear in the path.
     */
    protected String getPath(String id, Map<String, Object> uriParams) {
        uriParams.put("_id", id);
        URI uri = UriBuilder.fromPath(itemPath).buildFromMap(uriParams);
        return uri.getPath();
    }

    protected String getPath(String id) {
        return getPath(id, emptyParams());
    }

    /**
     * A new mutable map is returned on each call, so the "_id" that getPath adds never leaks
     * between calls.
     */
    public Map<String, Object> emptyParams() {
        return new HashMap<>();
    }
}
