/*
 * Reads, writes, deletes and lists files on a WebDAV server through the Sardine client, for the
 * crawler's writable FS interface. Paths are either absolute URLs under the configured server or
 * paths relative to it, joined by getAbsolutePath. Each thread gets its own Sardine client built
 * with the configured credentials. File facts such as the directory flag, size, modified time and
 * custom properties come from DavResource entries held in a cache that open creates and close
 * discards. getDirectoryListing fills that cache with every child it returns, so a listing
 * followed by length or time queries on each child needs no further requests.
 */
package crawler.common.filesystem.impl;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;
import crawler.common.filesystem.FSUtils;
import crawler.common.filesystem.WriteableFS;
import crawler.common.util.LRUCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebDavFS implements WriteableFS {

    @Property(title = "WebDAV Server", type = Property.Type.STRING)
    public static final String WEBDAV_SERVER_PROP = "webdavServer";
    @Property(title = "WebDAV Username", type = Property.Type.STRING, defaultValue = "__EMPTY__")
    public static final String USERNAME_PROP = "username";
    @Property(title = "WebDAV Password", type = Property.Type.STRING, defaultValue = "__EMPTY__")
    public static final String PASSWORD_PROP = "password";

    /**
     * After init this is the server base URL ending in "/". Paths are joined to it and checked
     * against it as a prefix.
     */
    private String webdavServer;
    private volatile boolean opened;
    /**
     * One client per thread, created the first time that thread calls get(), so concurrent crawler
     * threads never share a Sardine instance.
     */
    private ThreadLocal<Sardine> sardine;
    // Using an LRUCache here to avoid recreating resources constantly.
    // getResource as written is slow for deeper file structures (resources are keyed by absolute
    // URI so you'll have to page through the parent()'s contents to find the one that you want).
    // In theory this cache would be pretty short-lived since we always list directory resources
    // with getDirectoryListing then getLastModified and getLength immediately afterwards.
    // Arguably this cache should be cleared in getDirectoryListing
    private Map<String, DavResource> resourceCache;

    public WebDavFS() {}

    @Override
    public void init(final CrawlConfig.View config) {
        webdavServer = config.getString(WEBDAV_SERVER_PROP);
        if (!webdavServer.endsWith(getFileSeparator())) {
            webdavServer += getFileSeparator();
        }

        final String webdavUser = config.getString(USERNAME_PROP);
        final String webdavPassword = config.getString(PASSWORD_PROP);
        // Only the per-thread factory is stored here; no client exists until a thread first uses
        // one.
        sardine = initSardine(webdavUser, webdavPassword);
    }

    @Override
    public synchronized void open() throws FSException {
        FSUtils.checkOpen(this, false);
        // Each open starts with an empty LRUCache built with 10000, wrapped by
        // Collections.synchronizedMap so the crawler threads can put and get concurrently.
        resourceCache = Collections.synchronizedMap(new LRUCache<String, DavResource>(10000));
        opened = true;
    }

    @Override
    public synchronized void close() {
        // Dropping the cache means resources looked up before a close are fetched again after the
        // next open.
        resourceCache = null;
        opened = false;
    }

    @Override
    public String getFileSeparator() {
        return "/";
    }

    @Override
    public String getScheme() {
        return "http";
    }

    @Override
    public String getAbsolutePath(String path) {
        String pathPrefix = "";
        if (!path.startsWith(webdavServer)) {
            pathPrefix += webdavServer;
            if (path.startsWith(getFileSeparator())) {
                path = path.substring(1, path.length());
            }
        }
        return pathPrefix + path;
    }

    @Override
    public void delete(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        String canonicalPath = getAbsolutePath(path);
        try {
            sardine.get().delete(canonicalPath);
        } catch (IOException e) {
            throw new FSException("Failed to delete '" + canonicalPath + "'", e);
        }
    }

    @Override
    public boolean exists(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        boolean exists = false;
        String canonicalPath = getAbsolutePath(path);
        try {
            exists = sardine.get().exists(canonicalPath);
        } catch (IOException e) {
            throw new FSException("Failed to check for the existence of '" + canonicalPath + "'", e);
        }
        return exists;
    }

    @Override
    public String getName(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        // split drops trailing empty strings, so "docs/" and "docs" both give "docs". A path made
        // only of separators splits into nothing and is returned as given.
        String[] pathComponents = path.split(getFileSeparator());
        if (0 == pathComponents.length) {
            return path;
        } else {
            final int idx = pathComponents.length - 1;
            return pathComponents[idx];
        }
    }

    @Override
    public String getParent(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        StringBuilder parent = new StringBuilder();
        // The server prefix is removed from absolute paths first, so only the relative part is
        // split; the prefix is added back at the end.
        boolean isAbsolute = path.startsWith(webdavServer);
        if (isAbsolute) {
            path = path.replaceFirst(webdavServer, "");
        }
        String[] pathComponents = path.split(getFileSeparator());
        final int end = pathComponents.length - 1;
        for (int i = 0; i < end; i++) {
            parent.append(pathComponents[i]).append(getFileSeparator());
        }
        // A relative path with a single component has no parent part, so "/" is returned.
        return (isAbsolute ? webdavServer : "") + (0 == parent.length() ? "/" : parent.toString());
    }

    @Override
    public boolean isDirectory(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        // Answered from the cached or freshly looked-up DavResource; a path with no matching
        // resource raises FSException.
        return getResource(path).isDirectory();
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    @Override
    public String[] getDirectoryListing(String directoryPath) throws FSException {
        FSUtils.checkOpen(this, true);
        List<String> listing = new ArrayList<>();
        String canonicalPath = getAbsolutePath(directoryPath);
        try {
            // Checked first, so a path to a file fails here with FSException before any listing
            // request is sent.
            if (!getResource(directoryPath).isDirectory()) {
                throw new FSException("Path '" + canonicalPath + "' is not a directory");
            }
            List<DavResource> resources = sardine.get().list(canonicalPath);
            // the first entry is the listed directory itself
            for (int i = 1; i < resources.size(); i++) {
                DavResource resource = resources.get(i);
                String uri = URI.create(webdavServer).resolve(resource.getHref()).toString();
                listing.add(uri);
                resourceCache.put(uri, resource);
            }
        } catch (IOException e) {
            throw new FSException("Failed to list directory '" + canonicalPath + "'", e);
        }
        return listing.toArray(new String[listing.size()]);
    }

    @Override
    public long getLastModified(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        Date d = getResource(path).getModified();
        // A resource without a modified date reports 0.
        return null == d ? 0 : d.getTime();
    }

    @Override
    public int getLength(String filePath) throws FSException {
        FSUtils.checkOpen(this, true);
        // The length comes from the resource properties in the listing, not from downloading the
        // file.
        Long length = getResource(filePath).getContentLength();
        return length.intValue();
    }

    @Override
    public Map<String, Metadata> getMetadata(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        Map<String, FS.Metadata> metadata = new HashMap<>();
        String canonicalPath = getAbsolutePath(path);
        try {
            DavResource resource = getResource(canonicalPath);
            // Only the server's custom properties are exposed, each as a String keyed by its
            // property name.
            Map<String, String> props = resource.getCustomProps();
            for (Map.Entry<String, String> pe : props.entrySet()) {
                metadata.put(pe.getKey(), new Metadata<>(pe.getValue(), String.class));
            }
        } catch (IOException e) {
            throw new FSException("Failed to get metadata for '" + canonicalPath + "'", e);
        }
        return metadata;
    }

    @Override
    public void makeDirectory(String directoryPath) throws FSException {
        FSUtils.checkOpen(this, true);
        String canonicalPath = getAbsolutePath(directoryPath);
        try {
            sardine.get().createDirectory(canonicalPath);
        } catch (IOException e) {
            throw new FSException("Failed to create directory '" + canonicalPath + "'", e);
        }
    }

    @Override
    public byte[] read(String filePath) throws FSException {
        FSUtils.checkOpen(this, true);
        // The size comes from the resource's content length and a separate GET then fills the
        // array; if that GET yields fewer bytes, the tail of the array stays zero.
        byte[] bytes = new byte[getResource(filePath).getContentLength().intValue()];
        read(filePath, bytes);
        return bytes;
    }

    @Override
    public void read(String filePath, byte[] bytes) throws FSException {
        FSUtils.checkOpen(this, true);
        String canonicalPath = getAbsolutePath(filePath);
        InputStream is = null;
        try {
            is = sardine.get().get(canonicalPath);
            // a single read may return fewer bytes than requested
            int offset = 0;
            int count;
            // Stops once the array is full, even if the stream holds more bytes.
            while (offset < bytes.length && (count = is.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += count;
            }
        } catch (IOException e) {
            throw new FSException("Failed to get file '" + filePath + "'", e);
        } finally {
            if (null != is) {
                // A failure while closing the stream is ignored; only failures while opening or
                // reading it reach the caller.
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
    }

    @Override
    public void write(String filePath, byte[] bytes, boolean sync) throws FSException {
        FSUtils.checkOpen(this, true);
        String canonicalPath = getAbsolutePath(filePath);
        try {
            // The whole array is sent in a single PUT to the resolved URL.
            sardine.get().put(canonicalPath, bytes);
        } catch (IOException e) {
            throw new FSException("Failed to write file '" + canonicalPath + "'", e);
        }
    }

    @Override
    public void validateConfig(CrawlConfig.View testConfig) throws CrawlConfigException {
        String webdavServer = testConfig.getString(WEBDAV_SERVER_PROP);
        try {
            // Only URI syntax is checked; no request is made to the server.
            new URI(webdavServer);
        } catch (URISyntaxException e) {
            throw new CrawlConfigException(WEBDAV_SERVER_PROP, "Invalid server address: '" + webdavServer + "'", e);
        }
        String webdavUsername = testConfig.getString(USERNAME_PROP);
        String webdavPassword = testConfig.getString(PASSWORD_PROP);
        // Credentials are all or nothing: both set or neither. A lone value is rejected, naming
        // the property that is missing.
        if (null != webdavUsername || null != webdavPassword) {
            if (null == webdavUsername) {
                throw new CrawlConfigException(USERNAME_PROP, "No WebDAV username provided");
            } else if (null == webdavPassword) {
                throw new CrawlConfigException(PASSWORD_PROP, "No WebDAV password provided");
            }
        }
    }

    @Override
    public void shutdown() {}

    /**
     * Finds a resource by listing its parent and matching the href path as a suffix of the
     * absolute path, with a trailing "/" added before matching. Only a match is cached, and it is
     * keyed by absolute path. If nothing matches, FSException is thrown.
     */
    private DavResource getResource(String path) throws FSException {
        String canonicalPath = getAbsolutePath(path);
        // Cache keys are absolute paths; entries are added here and by getDirectoryListing.
        DavResource resource = resourceCache.get(canonicalPath);
        if (null == resource) {
                try {
                    // This is a performance culprit, but remember the use of an LRU here.
                    List<DavResource> resources = sardine.get().list(getParent(canonicalPath));
                    // The parent listing holds the parent and its children, and the first
                    // candidate whose href path matches either form of the target wins.
                    for (DavResource candidate : resources) {
                        String candidatePath = canonicalPath;
                        if (!candidatePath.endsWith(getFileSeparator())) {
                            candidatePath += getFileSeparator();
                        }
                        if (candidatePath.endsWith(candidate.getHref().getPath()) || canonicalPath.endsWith(candidate.getHref().getPath())) {
                            resource = candidate;
                            resourceCache.put(canonicalPath, resource);
                            break;
                        }
                    }
                } catch (IOException e) {
                    throw new FSException("Failed to fetch WebDAV resource '" + path + "'", e);
                }
                if (null == resource) {
                    throw new FSException("No WebDAV resource at '" + canonicalPath + "'");
                }
            }
        return resource;
    }

    /**
     * Credentials are used only when both are non-null; otherwise each thread's client is created
     * without authentication.
     */
    private static ThreadLocal<Sardine> initSardine(final String username, final String password) {
        return new ThreadLocal<Sardine>() {
            @Override
            public Sardine initialValue() {
                final Sardine sardine;
                if (null != username && null != password) {
                    sardine = SardineFactory.begin(username, password);
                } else {
                    sardine = SardineFactory.begin();
                }
                return sardine;
            }
        };
    }
}
