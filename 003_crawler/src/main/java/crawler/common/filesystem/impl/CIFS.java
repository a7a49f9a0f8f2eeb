package crawler.common.filesystem.impl;

import crawler.common.ComponentInitException;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;
import crawler.common.filesystem.FSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;

/**
 * FS bound to the "smb" scheme: an SMB share, reached through jcifs-ng. Paths are "smb://" URLs;
 * other paths are taken relative to cifsHost ("host/share/path", with or without "smb://").
 */
public class CIFS implements FS {

    @Property(type = Property.Type.STRING, desc = "Host and path string")
    public static final String CIFS_HOST_PARAM = "cifsHost";
    @Property(type = Property.Type.STRING, desc = "User")
    public static final String CIFS_USER_PARAM = "cifsUser";
    @Property(type = Property.Type.STRING, desc = "Password")
    public static final String CIFS_PASSWORD_PARAM = "cifsPassword";

    private String cifsHost;
    private String cifsUser;
    private String cifsPassword;
    private String cifsRoot;
    /**
     * Volatile so that isOpen, which takes no lock, sees the value written by the synchronized
     * open and close from any thread.
     */
    private volatile boolean opened;
    private BaseContext baseContext;
    /**
     * Derived from baseContext with the NTLM credentials in open; every SmbFile is built on it, so
     * no file operation can work before open has run.
     */
    private CIFSContext context;

    /**
     * Reads all three values with no checks (validateConfig makes them); the host gives the root
     * that relative paths are resolved against.
     */
    @Override
    public void init(CrawlConfig.View config) throws ComponentInitException {
        cifsHost = config.getString(CIFS_HOST_PARAM);
        cifsUser = config.getString(CIFS_USER_PARAM);
        cifsPassword = config.getString(CIFS_PASSWORD_PARAM);
        cifsRoot = (cifsHost.startsWith("smb://") ? "" : "smb://") + cifsHost;
        // The trailing separator keeps the share name apart from the first path segment when
        // getAbsolutePath concatenates.
        if (!cifsRoot.endsWith(getFileSeparator())) {
            cifsRoot += getFileSeparator();
        }
    }

    @Override
    public void shutdown() {
    }

    @Override
    public synchronized void open() throws FSException {
        // open passes false to FSUtils.checkOpen, while each operation that reaches the share
        // passes true.
        FSUtils.checkOpen(this, false);
        try {
            // jcifs.* system properties tune the client
            baseContext = new BaseContext(new PropertyConfiguration(System.getProperties()));
        } catch (CIFSException e) {
            throw new FSException("Failed to configure the SMB client", e);
        }
        // The domain argument is null; only the user and password read in init go into the
        // authenticator, and all later SmbFile objects share this context.
        context = baseContext.withCredentials(new NtlmPasswordAuthenticator(null, cifsUser, cifsPassword));
        opened = true;
    }

    @Override
    public synchronized void close() throws FSException {
        // The flag is cleared before the client is closed, so isOpen reports closed even if
        // baseContext.close throws.
        opened = false;
        try {
            baseContext.close();
        } catch (CIFSException e) {
            throw new FSException("Failed to close the SMB client", e);
        }
    }

    @Override
    public String getScheme() {
        return "smb";
    }

    @Override
    public String getFileSeparator() {
        return "/";
    }

    @Override
    public boolean exists(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(path)) {
            return f.exists();
        } catch (CIFSException e) {
            throw new FSException("Failed to check for the existence of '" + path + "'", e);
        }
    }

    @Override
    public String getAbsolutePath(String path) throws FSException {
        // Full SMB URLs are returned unchanged, so the child paths returned by getDirectoryListing
        // and getParent can be passed straight back in.
        if (path.startsWith("smb://")) {
            return path;
        }
        return cifsRoot + (path.startsWith(getFileSeparator()) ? path.substring(1) : path);
    }

    @Override
    public long getLastModified(String filePath) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(filePath)) {
            return f.lastModified();
        } catch (CIFSException e) {
            throw new FSException("Failed to get the last-modified date of '" + filePath + "'", e);
        }
    }

    @Override
    public int getLength(String filePath) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(filePath)) {
            // Lengths beyond the int range are clamped: a 3 GiB file (3221225472 bytes) reports
            // 2147483647.
            return (int) Math.min(Integer.MAX_VALUE, f.length());
        } catch (CIFSException e) {
            throw new FSException("Failed to get the length of '" + filePath + "'", e);
        }
    }

    /**
     * The owner and group (as "DOMAIN\name", or the SID if the server cannot name it) and the
     * creation time.
     */
    @Override
    public Map<String, Metadata> getMetadata(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        Map<String, Metadata> metadata = new HashMap<>();
        try (SmbFile f = file(path)) {
            metadata.put("owner", new Metadata<>(f.getOwnerUser().toDisplayString(), String.class));
            metadata.put("group", new Metadata<>(f.getOwnerGroup().toDisplayString(), String.class));
            // The creation time is stored as a Long, next to the two display strings.
            metadata.put("created", new Metadata<>(f.createTime(), Long.class));
        } catch (IOException e) {
            throw new FSException("Failed to get metadata for '" + path + "'", e);
        }
        return metadata;
    }

    @Override
    public String getName(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(path)) {
            String name = f.getName();
            // The SMB client names directories with a trailing "/", which is stripped here, so
            // "docs/" becomes "docs".
            return name.endsWith(getFileSeparator()) ? name.substring(0, name.length() - 1) : name;
        }
    }

    @Override
    public String getParent(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(path)) {
            return f.getParent();
        }
    }

    @Override
    public boolean isDirectory(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(path)) {
            return f.isDirectory();
        } catch (CIFSException e) {
            throw new FSException("Failed to stat '" + path + "'", e);
        }
    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    /**
     * Sub-directories are listed with a trailing "/", as the SMB client names them.
     */
    @Override
    public String[] getDirectoryListing(String directoryPath) throws FSException {
        FSUtils.checkOpen(this, true);
        String canonicalPath = getAbsolutePath(directoryPath);
        if (!canonicalPath.endsWith(getFileSeparator())) {
            canonicalPath += getFileSeparator();
        }
        List<String> listing = new ArrayList<>();
        try (SmbFile dir = file(canonicalPath)) {
            for (SmbFile child : dir.listFiles()) {
                listing.add(child.getPath());
                child.close();
            }
        } catch (CIFSException e) {
            throw new FSException("Failed to list directory '" + canonicalPath + "'", e);
        }
        return listing.toArray(new String[listing.size()]);
    }

    @Override
    public byte[] read(String path) throws FSException {
        FSUtils.checkOpen(this, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Content is copied in 8 KB chunks into a growing buffer. The size need not be known up
        // front, and the result holds exactly what the stream yields.
        byte[] buffer = new byte[8192];
        try (SmbFile f = file(path); InputStream is = f.getInputStream()) {
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new FSException("Failed to read '" + path + "'", e);
        }
        return out.toByteArray();
    }

    @Override
    public void read(String path, byte[] bytes) throws FSException {
        FSUtils.checkOpen(this, true);
        try (SmbFile f = file(path); InputStream is = f.getInputStream()) {
            int offset = 0;
            // Loops because one read may return fewer bytes than asked. It stops when the array is
            // full or the stream ends, leaving any unfilled tail untouched and any further content
            // unread.
            for (int n; offset < bytes.length && (n = is.read(bytes, offset, bytes.length - offset)) != -1; ) {
                offset += n;
            }
        } catch (IOException e) {
            throw new FSException("Failed to read '" + path + "'", e);
        }
    }

    /**
     * The host must form an "smb://" URL; user and password are required.
     */
    @Override
    public void validateConfig(CrawlConfig.View testConfig) throws CrawlConfigException {
        String host = testConfig.getString(CIFS_HOST_PARAM);
        if (null == host) {
            throw new CrawlConfigException(CIFS_HOST_PARAM, "No host provided");
        }
        try {
            // Only URI syntax is checked, with the same scheme prefixing as init; no connection is
            // attempted.
            new URI((host.startsWith("smb://") ? "" : "smb://") + host);
        } catch (URISyntaxException e) {
            throw new CrawlConfigException(CIFS_HOST_PARAM, "Invalid host and path: '" + host + "'", e);
        }
        // The user is checked before the password, so when both are absent only the user error is
        // reported.
        if (null == testConfig.getString(CIFS_USER_PARAM)) {
            throw new CrawlConfigException(CIFS_USER_PARAM, "No user provided");
        } else if (null == testConfig.getString(CIFS_PASSWORD_PARAM)) {
            throw new CrawlConfigException(CIFS_PASSWORD_PARAM, "No password provided");
        }
    }

    /**
     * Builds a new SmbFile for the resolved path on the shared context. The caller owns it and
     * closes it through try-with-resources.
     */
    private SmbFile file(String path) throws FSException {
        String canonicalPath = getAbsolutePath(path);
        try {
            return new SmbFile(canonicalPath, context);
        } catch (MalformedURLException e) {
            throw new FSException("Invalid SMB path '" + canonicalPath + "'", e);
        }
    }
}
