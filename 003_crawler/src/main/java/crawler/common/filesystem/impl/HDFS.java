package crawler.common.filesystem.impl;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;

import java.util.Map;

/**
 * Implementation of the {@link FS} interface for an HDFS cluster.
 */
public class HDFS implements FS {

    /**
     * Kept from init but read by no method here.
     */
    private CrawlConfig.View config;

    public HDFS() {}

    /**
     * Only stores the view; no connection is made until a caller uses it, and open also does
     * nothing.
     */
    @Override
    public void init(CrawlConfig.View config) {
        this.config = config;
    }

    @Override
    public void shutdown() {}

    @Override
    public void open() throws FSException {}

    @Override
    public void close() throws FSException {}

    @Override
    public String getAbsolutePath(String path) throws FSException {
        return null;
    }

    /**
     * The scheme reported for paths handled by this FS.
     */
    @Override
    public String getScheme() {
        return "hdfs";
    }

    @Override
    public boolean exists(String path) throws FSException {
        return false;
    }

    /**
     * Returns null rather than a separator, so callers that join or split on it must handle null.
     */
    @Override
    public String getFileSeparator() {
        return null;
    }

    @Override
    public long getLastModified(String filePath) throws FSException {
        return 0;
    }

    @Override
    public int getLength(String filePath) throws FSException {
        return 0;
    }

    @Override
    public Map<String, Metadata> getMetadata(String path) throws FSException {
        return null;
    }

    @Override
    public boolean isDirectory(String path) throws FSException {
        return false;
    }

    /**
     * Always false, regardless of any open or close call.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public String[] getDirectoryListing(String directoryPath) throws FSException {
        return null;
    }

    @Override
    public String getName(String path) throws FSException {
        return null;
    }

    @Override
    public String getParent(String path) throws FSException {
        return null;
    }

    @Override
    public byte[] read(String path) throws FSException {
        return null;
    }

    @Override
    public void read(String path, byte[] bytes) throws FSException {}

    /**
     * Accepts any configuration without throwing.
     */
    @Override
    public void validateConfig(CrawlConfig.View testConfig) throws CrawlConfigException {}
}
