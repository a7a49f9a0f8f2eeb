/*
 * Connector type "HDFS" that crawls Hadoop file systems by fixing the FS fetcher's file-system
 * class to HDFS.
 */
package com.ixsadex.connectors.anda.type;

import crawler.common.filesystem.FS;
import crawler.common.filesystem.impl.HDFS;

public class HDFSAndaType extends FSAndaType {

    protected HDFSAndaType() {
        super("HDFS", "Hadoop distributed filesystems");
    }

    @Override
    public Class<? extends FS> getFSClass() {
        return HDFS.class;
    }
}
