/*
 * Gives the crawler read access to Hadoop file systems such as HDFS. Each path is first qualified
 * against the default file system URI from the Hadoop configuration. The scheme and authority of
 * the result then pick a FileSystem client from a map that fills on first use and is emptied by
 * close. open only sets a flag, so connections are made lazily. Every path operation other than
 * getAbsolutePath first checks that the instance is open. Sizes, times, directory flags and
 * metadata come from a FileStatus fetched on each call.
 */
package crawler.common.filesystem.impl;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;
import crawler.common.filesystem.FSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Implementation of the {@link FS} interface for an HDFS cluster. Paths are "hdfs://namenode:port/..."
 * URIs; a path without a scheme is taken on the default file system of the Hadoop configuration
 * found on the class path.
 */
public class HDFS implements FS {

    private CrawlConfig.View config;
    /**
     * Loaded by init; supplies the default file system URI used to qualify paths and the settings
     * each new client is built with.
     */
    private Configuration conf;
    private volatile boolean opened;
    /** One client per name node, made on first use and closed on close. */
    private final Map<String, FileSystem> fileSystems = new HashMap<>();

    public HDFS() {}

    /**
     * Only stores the view and loads the Hadoop configuration; no connection is made until a
     * caller uses a path.
     */
    @Override
    public void init(CrawlConfig.View config) {
        this.config = config;
        this.conf = new Configuration();
    }

    @Override
    public void shutdown() {}

    @Override
    public synchronized void open() throws FSException {
        FSUtils.checkOpen(this, false);
        opened = true;
    }

    @Override
    public synchronized void close() throws FSException {
        opened = false;
        // Only the last close failure is kept, and the loop still closes the remaining clients, so
        // one failing client does not leave the others open.
        IOException failure = null;
        synchronized (fileSystems) {
            for (FileSystem fs : fileSystems.values()) {
                try {
                    fs.close();
                } catch (IOException e) {
                    failure = e;
                }
            }
            // The map is cleared even after a failure, so after a later open each name node gets a
            // fresh client.
            fileSystems.clear();
        }
        if (null != failure) {
            throw new FSException("Failed to close an HDFS client", failure);
        }
    }

    @Override
    public String getAbsolutePath(String path) throws FSException {
        return path(path).toString();
    }

    @Override
    public String getScheme() {
        return "hdfs";
    }

    @Override
    public boolean exists(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        Path p = path(path);
        try {
            return fileSystem(p).exists(p);
        } catch (IOException e) {
            throw new FSException("Failed to check for the existence of '" + p + "'", e);
        }
    }

    @Override
    public String getFileSeparator() {
        return Path.SEPARATOR;
    }

    @Override
    public long getLastModified(String filePath) throws FSException {
        FSUtils.checkOpen(this, true);
        // Modification time in milliseconds since the epoch, as held in the FileStatus.
        return status(filePath).getModificationTime();
    }

    @Override
    public int getLength(String filePath) throws FSException {
        FSUtils.checkOpen(this, true);
        // Clamped to the int range: a 5000000000-byte file reports 2147483647.
        return (int) Math.min(Integer.MAX_VALUE, status(filePath).getLen());
    }

    /**
     * Owner, group, permission (as "rwxr-xr-x"), replication and block size.
     */
    @Override
    public Map<String, Metadata> getMetadata(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        FileStatus status = status(path);
        Map<String, Metadata> metadata = new HashMap<>();
        metadata.put("owner", new Metadata<>(status.getOwner(), String.class));
        metadata.put("group", new Metadata<>(status.getGroup(), String.class));
        metadata.put("permission", new Metadata<>(status.getPermission().toString(), String.class));
        metadata.put("replication", new Metadata<>(status.getReplication(), Short.class));
        metadata.put("blockSize", new Metadata<>(status.getBlockSize(), Long.class));
        return metadata;
    }

    @Override
    public boolean isDirectory(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        return status(path).isDirectory();
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public String[] getDirectoryListing(String directoryPath) throws FSException {
        FSUtils.checkOpen(this, true);
        Path p = path(directoryPath);
        try {
            // Each entry is the fully qualified child path taken from its status, so it can be
            // passed straight back to the other methods.
            FileStatus[] statuses = fileSystem(p).listStatus(p);
            String[] listing = new String[statuses.length];
            for (int i = 0; i < statuses.length; i++) {
                listing[i] = statuses[i].getPath().toString();
            }
            return listing;
        } catch (IOException e) {
            throw new FSException("Failed to list directory '" + p + "'", e);
        }
    }

    @Override
    public String getName(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        return path(path).getName();
    }

    @Override
    public String getParent(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        Path parent = path(path).getParent();
        // The root has no parent, so null is returned for "/".
        return null == parent ? null : parent.toString();
    }

    @Override
    public byte[] read(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        // The array is sized by getLength, which costs one status call before the file is opened
        // for reading.
        byte[] bytes = new byte[getLength(path)];
        read(path, bytes);
        return bytes;
    }

    @Override
    public void read(String path, byte[] bytes) throws FSException {
        FSUtils.checkOpen(this, true);
        Path p = path(path);
        try (InputStream is = fileSystem(p).open(p)) {
            int offset = 0;
            // Repeats reads because one may return fewer bytes than asked; it stops at a full
            // array or at end of stream.
            for (int n; offset < bytes.length && (n = is.read(bytes, offset, bytes.length - offset)) != -1; ) {
                offset += n;
            }
        } catch (IOException e) {
            throw new FSException("Failed to read '" + p + "'", e);
        }
    }

    @Override
    public void validateConfig(CrawlConfig.View testConfig) throws CrawlConfigException {}

    private Path path(String path) {
        // Relative paths are resolved against "/" and take the scheme and authority of the default
        // URI; paths that already carry a scheme keep it.
        return new Path(path).makeQualified(FileSystem.getDefaultUri(conf), new Path(Path.SEPARATOR));
    }

    private FileSystem fileSystem(Path path) throws FSException {
        URI uri = path.toUri();
        String key = uri.getScheme() + "://" + uri.getAuthority();
        // Lookup and insert run under one lock, so two threads cannot both create a client for the
        // same key.
        synchronized (fileSystems) {
            FileSystem fs = fileSystems.get(key);
            if (null == fs) {
                try {
                    // newInstance gives a client outside Hadoop's shared FileSystem cache, so
                    // closing it in close affects only this FS.
                    fs = FileSystem.newInstance(uri, conf);
                } catch (IOException e) {
                    throw new FSException("Failed to connect to '" + key + "'", e);
                }
                fileSystems.put(key, fs);
            }
            return fs;
        }
    }

    private FileStatus status(String path) throws FSException {
        Path p = path(path);
        try {
            return fileSystem(p).getFileStatus(p);
        } catch (IOException e) {
            throw new FSException("Failed to get the status of '" + p + "'", e);
        }
    }
}
