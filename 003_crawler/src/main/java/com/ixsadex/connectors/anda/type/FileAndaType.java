/*
 * Describes the connector type for local, server-mounted filesystems. It names LocalFS as the FS
 * implementation and returns fixed global properties that switch off the restrict-to-tree options
 * and security trimming and list "*" as the only legal URI scheme.
 */
package com.ixsadex.connectors.anda.type;

import crawler.common.filesystem.FS;
import crawler.common.filesystem.impl.LocalFS;

import java.util.HashMap;
import java.util.Map;

public class FileAndaType extends FSAndaType {

    protected FileAndaType() {
        super("Filesystem", "Standard server-mounted filesystems");
    }

    @Override
    public Class<? extends FS> getFSClass() {
        return LocalFS.class;
    }

    @Override
    public Map<String, Object> getGlobalStaticProperties() {
        return new HashMap<String, Object>() {{
           put("restrictToTreeAllowSubdomains", false);
           put("restrictToTreeUseHostAndPath", false);
           put("restrictToTreeIgnoredHostPrefixes", null);
           put("legalURISchemes", new String[] {"*"});
           put("enable_security_trimming", false);
        }};
    }
}
