/*
 * Connector type "SMB" that crawls SMB/CIFS shares by fixing the FS fetcher's file-system class to
 * CIFS.
 */
package com.ixsadex.connectors.anda.type;

import crawler.common.filesystem.FS;
import crawler.common.filesystem.impl.CIFS;

public class SMBAndaType extends FSAndaType {

    protected SMBAndaType() {
        super("SMB", "SMB/CIFS shares");
    }

    @Override
    public Class<? extends FS> getFSClass() {
        return CIFS.class;
    }
}
