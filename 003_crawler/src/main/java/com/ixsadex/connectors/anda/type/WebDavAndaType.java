/*
 * Connector type "WebDAV" that crawls WebDAV servers by fixing the FS fetcher's file-system class
 * to WebDavFS.
 */
package com.ixsadex.connectors.anda.type;

import crawler.common.filesystem.FS;
import crawler.common.filesystem.impl.WebDavFS;

public class WebDavAndaType extends FSAndaType {

    protected WebDavAndaType() {
        super("WebDAV", "WebDAV servers");
    }

    @Override
    public Class<? extends FS> getFSClass() {
        return WebDavFS.class;
    }
}
