package crawler.common.filesystem.impl;

import crawler.common.ComponentInitException;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.Property;
import crawler.common.filesystem.FS;
import crawler.common.filesystem.FSException;

import java.util.Map;

/**
 * FS bound to the "smb" scheme. init only records the host, user and password; no other method
 * reads those fields.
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

    /**
     * Reads all three values with no checks, so a missing key is stored as whatever the config
     * returns for it.
     */
    @Override
    public void init(CrawlConfig.View config) throws ComponentInitException {
        cifsHost = config.getString(CIFS_HOST_PARAM);
        cifsUser = config.getString(CIFS_USER_PARAM);
        cifsPassword = config.getString(CIFS_PASSWORD_PARAM);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void open() throws FSException {
    }

    @Override
    public void close() throws FSException {
    }

    /**
     * The scheme reported for paths handled by this FS.
     */
    @Override
    public String getScheme() {
        return "smb";
    }

    /**
     * Paths on this FS are always joined with a forward slash, regardless of the local platform.
     */
    @Override
    public String getFileSeparator() {
        return "/";
    }

    /**
     * Always reports false, so callers see every path as absent.
     */
    @Override
    public boolean exists(String path) throws FSException {
        return false;
    }

    @Override
    public String getAbsolutePath(String path) throws FSException {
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
    public String getName(String path) throws FSException {
        return null;
    }

    @Override
    public String getParent(String path) throws FSException {
        return null;
    }

    @Override
    public boolean isDirectory(String path) throws FSException {
        return false;
    }

    /**
     * Always reports false, even after open, because open records nothing.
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
    public byte[] read(String path) throws FSException {
        return null;
    }

    @Override
    public void read(String path, byte[] bytes) throws FSException {
    }

    /**
     * Accepts any configuration without throwing.
     */
    @Override
    public void validateConfig(CrawlConfig.View testConfig) throws CrawlConfigException {
    }
}
