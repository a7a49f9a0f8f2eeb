/*
 * Stores each Blob in a Solr collection as part documents plus one manifest document. putBlob
 * splits the stream into bufferSize chunks and writes each chunk as a part with its own MD5 and
 * the id uuid_n. It then writes a manifest whose id is the Blob name, which lists the part ids,
 * the total size and the MD5 of the whole stream. getBlob and listBlobs turn manifests into Blob
 * objects whose open() streams the listed parts through SolrInputStream. deleteBlob removes only
 * the manifest, and the background task that init schedules later deletes parts older than an hour
 * that no manifest lists.
 */
package com.ixsadex.apollo.blob;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.ixsadex.apollo.common.models.Blob;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.CursorMarkParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores Blobs into Solr
 */
@AutoBindSingleton
public class SolrBlobStore implements BlobStore {
    private static final Logger LOG = LoggerFactory.getLogger(SolrBlobStore.class);

    //The field names for storing Blobs in Solr
    public static final String ID = "id";
    public static final String TYPE = "type_s";
    /**
     * BlobCollectionRegistrar adds this field to the schema as a binary type, so chunk bytes can
     * be stored in it.
     */
    public static final String RAWDATA = "rawdata_bin";
    public static final String SEQUENCE = "sequence_l";
    public static final String NAME = "name_s";
    public static final String PARTS = "parts_ss";
    public static final String SIZE = "size_l";
    public static final String MD5 = "md5_s";
    public static final String MODIFICATION_TIME = "modification_time_dt";
    public static final String CONTENT_TYPE = "content_type_s";

    private final BlobConfiguration config;
    /**
     * Has a single thread, so two cleanup runs never overlap.
     */
    private final ScheduledExecutorService executor;
    private final SearchClusterComponent searchClusterComponent;

    @Inject
    public SolrBlobStore(SearchClusterComponent searchClusterComponent, BlobConfiguration config, BlobCollectionRegistrar registrar) {
        this.config = config;
        this.searchClusterComponent = searchClusterComponent;
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    @WhenReady
    public void init(SearchClusterComponent searchClusterComponent, SearchClusterComponent.DefaultSolrClient defaultSolrClient, BlobCollectionRegistrar blobCollectionRegistrar) throws Exception {
        // The first run starts after 30 seconds. After that, each run starts cleanupIntervalMs
        // after the previous one finishes. IOException and runtime exceptions are logged so later
        // runs go on; an Error thrown by a run stops all later runs.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.debug("Scheduled deletion of old Blob parts");
                    deleteOldParts();
                } catch (IOException | RuntimeException e) {
                    LOG.error("Had an error when deleting old Blob parts", e);
                }
            }
        }, 30 * 1000, config.cleanupIntervalMs, TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void shutdown() throws Exception {
        // Stops further scheduled cleanup runs; a run already in progress is not interrupted by
        // shutdown().
        executor.shutdown();
    }

    /**
     * List all the Blobs in Solr
     *
     * @throws IOException if it can't contact Solr and list them
     */
    @Override
    public Collection<Blob> listBlobs() throws IOException {
        // Lists only manifest documents, newest first, capped at 10000 rows. A single malformed
        // manifest makes the whole call throw IOException.
        ModifiableSolrParams query = new ModifiableSolrParams();
        query.set("q", TYPE + ":manifest");
        query.set("sort", MODIFICATION_TIME + " desc");
        query.set("rows", "10000");
        QueryResponse resp;
        try {
            resp = getSolrServer().query(query);
        } catch (SolrServerException e) {
            throw new IOException("Could not list blobs from Solr", e);
        }
        Collection<Blob> manifestList = new ArrayList<Blob>();
        SolrDocumentList res = resp.getResults();
        for (SolrDocument doc : res) {
            manifestList.add(convertManifestDocToBlob(doc));
        }
        return manifestList;
    }

    /**
     * Resolves the client on each call, and wraps MalformedURLException in a RuntimeException so
     * callers need not declare it.
     */
    private SolrClient getSolrServer() {
        try {
            return searchClusterComponent.getSolrServer(config.solrCollection);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Could not load the SolrServer for collection '" + config.solrCollection + "'", e);
        }
    }

    /**
     * Convert a Solr document manifest into a {@link com.ixsadex.apollo.common.models.Blob}.
     *
     * @param manifest the manifest {@link org.apache.solr.common.SolrDocument}
     * @return A constructed manifest
     * @throws IOException if the document doesn't have the right fields
     */
    protected Blob convertManifestDocToBlob(final SolrDocument manifest) throws IOException {
        // Checks that all six required fields are present before any parsing; _version_ is Solr's
        // internal version field.
        if (!manifest.containsKey(SolrBlobStore.NAME)) {
            throw new IOException("Missing name field.");
        }
        if (!manifest.containsKey(SolrBlobStore.CONTENT_TYPE)) {
            throw new IOException("Missing content type field.");
        }
        if (!manifest.containsKey(SolrBlobStore.MD5)) {
            throw new IOException("Missing md5 field.");
        }
        if (!manifest.containsKey(SolrBlobStore.SIZE)) {
            throw new IOException("Missing size field.");
        }
        if (!manifest.containsKey(SolrBlobStore.MODIFICATION_TIME)) {
            throw new IOException("Missing modification date field.");
        }

        if (!manifest.containsKey("_version_")) {
            throw new IOException("Missing version field.");
        }


        final String name = String.valueOf(manifest.get(SolrBlobStore.NAME));
        final String contentType = String.valueOf(manifest.get(SolrBlobStore.CONTENT_TYPE));
        final String md5 = String.valueOf(manifest.get(SolrBlobStore.MD5));
        int size = 0;
        Date modificationTime = null;
        long version = 0;
        try {
            // The value is parsed as an int, so a stored size of 3000000000 fails here and becomes
            // an IOException.
            size = Integer.parseInt(String.valueOf(manifest.get(SolrBlobStore.SIZE)));
        } catch (NumberFormatException ex) {
            throw new IOException("Exception parsing size: " + ex);
        }

        try {
            // A value that is not a Date raises ClassCastException, which is reported as
            // IOException.
            modificationTime = (Date) manifest.get(SolrBlobStore.MODIFICATION_TIME);
        } catch (Exception ex) {
            throw new IOException("Error getting modification: " + ex);
        }

        try {
            version = (Long) manifest.get("_version_");
        } catch (Exception ex) {
            throw new IOException("Error getting version: " + ex);
        }

        final List<String> partIds = new ArrayList<String>();
        Collection<Object> parts = manifest.getFieldValues(SolrBlobStore.PARTS);
        // A zero-byte upload writes no parts, so its manifest has no parts_ss field and becomes an
        // EmptyBlob.
        if (parts == null) {
            return new EmptyBlob(name, contentType, size, modificationTime, version, md5);
        }
        for (Object v : parts) {
            partIds.add(v.toString());
        }
        // The anonymous Blob keeps partIds, and each open() builds a new stream over the ids in
        // manifest order.
        return new Blob(name, contentType, size, modificationTime, version, md5) {
            @Override
            public InputStream open() {
                return createSolrInputStream(name, partIds);
            }
        };
    }

    /**
     * Used by putBlob to build the returned Blob from the manifest it just wrote, without reading
     * Solr again. No fields are checked, so every field must be set, as putBlob does, and the
     * version is always 0 here.
     */
    protected Blob convertManifestDocToBlob(final SolrInputDocument manifest) {
        final String name = manifest.get(SolrBlobStore.NAME).getValue().toString();
        final String contentType = manifest.get(SolrBlobStore.CONTENT_TYPE).getValue().toString();
        final int size = Integer.parseInt(manifest.get(SolrBlobStore.SIZE).getValue().toString());
        final Date modificationTime = (Date) manifest.get(SolrBlobStore.MODIFICATION_TIME).getValue();
        final long version = 0;
        final String md5 = manifest.get(SolrBlobStore.MD5).getValue().toString();
        final List<String> partIds = new ArrayList<String>();
        Collection<Object> parts = manifest.getFieldValues(SolrBlobStore.PARTS);
        if (parts == null) {
            return new EmptyBlob(name, contentType, size, modificationTime, version, md5);
        }
        for (Object v : parts) {
            partIds.add(v.toString());
        }
        return new Blob(name, contentType, size, modificationTime, version, md5) {
            @Override
            public InputStream open() {
                return createSolrInputStream(name, partIds);
            }
        };
    }

    protected InputStream createSolrInputStream(String id, List<String> partIds) {
        // The Blob name is passed as the id, together with the configuration for reading parts.
        return new SolrInputStream(getSolrServer(), id, partIds, config);
    }

    @Override
    public Optional<Blob> getBlob(String name) throws IOException {
        // Looks the manifest up by id, which putBlob sets to the Blob name. The name is escaped
        // and quoted so that special characters match literally.
        ModifiableSolrParams query = new ModifiableSolrParams();
        //Doc ID is the name
        query.set("q", ID + ": \"" + ClientUtils.escapeQueryChars(String.valueOf(name)) + "\"");
        query.set("rows", "1");
        QueryResponse resp;
        try {
            resp = getSolrServer().query(query);
        } catch (SolrServerException e) {
            throw new IOException("Could not query Solr for manifest document", e);
        }
        SolrDocumentList res = resp.getResults();
        // Any count other than one, including zero matches, gives absent.
        if (res.size() != 1) {
            return Optional.absent();
        }
        SolrDocument manifest = res.get(0);
        return Optional.of(convertManifestDocToBlob(manifest));
    }

    @Override
    public Optional<Blob> putBlob(String name, long version, String contentType, InputStream is) throws IOException, BlobTooLargeException {
        // Returns null here, not Optional.absent(), so callers must check for null.
        if (is == null) {
            LOG.error("Error:  cannot upload '" + name + "'. It could not be found.");
            return null;
        }
        int counter = 0;
        long size = 0;
        // Shared prefix for every part of this upload, so the parts of two uploads with the same
        // name never share ids.
        String uuid = UUID.randomUUID().toString();
        List<String> ids = new ArrayList<String>();
        // md covers the whole stream, while partMd is reset for each chunk to give that part's own
        // MD5.
        MessageDigest md, partMd;
        try {
            md = MessageDigest.getInstance("MD5");
            partMd = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not load MD5 algorithm", e);
        }

        int read;
        // The same buffer is reused for every chunk, and ByteBuffer.wrap does not copy it. Each
        // part must therefore be sent before the next read overwrites it, and addAndCommitDocument
        // does this within the same iteration.
        byte[] buffer = new byte[config.bufferSize.get()];
        // IOUtils.read fills the buffer unless the stream ends, so only the last part can be
        // shorter. For example, 40 MiB with a 16 MiB buffer gives parts of 16, 16 and 8 MiB.
        while ((read = IOUtils.read(is, buffer)) > 0) {
            counter++;
            SolrInputDocument partDoc = new SolrInputDocument();
            partDoc.addField(NAME, name);
            partDoc.addField(TYPE, "part");
            partDoc.addField(SIZE, read);
            partDoc.addField(RAWDATA, ByteBuffer.wrap(buffer, 0, read));
            partDoc.addField(MODIFICATION_TIME, new Date());
            partDoc.addField(SEQUENCE, counter);
            size += read;
            // The check runs after this chunk is counted but before it is written. Parts already
            // committed stay with no manifest until deleteOldParts removes them.
            if (size > config.maxSize.get()) {
                //TODO: Fix this up to cleanup any extant parts
                throw new BlobTooLargeException("Blob is too large, max size is " + config.maxSize);
            }
            md.update(buffer, 0, read);
            partMd.reset();
            partMd.update(buffer, 0, read);
            partDoc.addField(MD5, getHexString(partMd.digest()));
            String partId = uuid + "_" + counter;
            partDoc.addField(ID, partId);
            ids.add(partId);
            try {
                addAndCommitDocument(partDoc);
            } catch (SolrServerException e) {
                throw new IOException("Could not add blob part", e);
            }
        }
        LOG.debug("Wrote " + counter + " parts for Blob: " + name);
        SolrInputDocument manifest = new SolrInputDocument();
        // Using the name as id means a new put replaces the earlier manifest. The earlier parts
        // become unreferenced and are later removed by cleanup.
        manifest.addField(ID, name);
        manifest.addField(TYPE, "manifest");
        manifest.addField(NAME, name);
        for (String p : ids) {
            manifest.addField(PARTS, p);
        }
        manifest.addField(SIZE, size);
        manifest.addField(MD5, getHexString(md.digest()));
        manifest.addField(MODIFICATION_TIME, new Date());
        manifest.addField(CONTENT_TYPE, contentType);
        // Solr's optimistic concurrency compares this value with the stored version: 0 skips the
        // check, 1 requires the document to exist, a negative value requires it to be absent, and
        // other values must match exactly.
        manifest.addField("_version_", version);
        try {
            addAndCommitDocument(manifest);
        } catch (CloudSolrClient.RouteException e) {
            // A RouteException from the cloud client while writing the manifest is reported as a
            // version conflict.
            throw new ConcurrentModificationException("Could not write manifest file for Blob " + name + ", wrong version: " + version, e);
        } catch (SolrServerException e) {
            throw new IOException("Could not add the manifest", e);
        }
        LOG.debug("Wrote manifest for Blob: " + name);

        return Optional.of(convertManifestDocToBlob(manifest));
    }

    /**
     * A helper method to add a document to Solr and run an immediate commit
     *
     * @param solrDocument the document to add
     * @throws IOException         if there was an error adding the document to Solr
     * @throws SolrServerException if there was an error with Solr
     */
    protected void addAndCommitDocument(SolrInputDocument solrDocument) throws IOException, SolrServerException {
        // Commits after every add, so each part is committed to Solr before the next chunk is
        // read.
        SolrClient server = getSolrServer();
        server.add(solrDocument);
        //Immediate commit
        server.commit();
    }

    @Override
    public void deleteBlob(String name, long version) throws IOException {
        try {
            // Removes only the manifest for this name. Its parts stay until deleteOldParts finds
            // them unreferenced and more than an hour old.
            SolrClient server = getSolrServer();
            server.deleteByQuery(NAME + ": \"" + ClientUtils.escapeQueryChars(String.valueOf(name)) + "\" AND " + TYPE + ":" + "manifest");
            server.commit();
        } catch (CloudSolrClient.RouteException e) {
            throw new ConcurrentModificationException("Could not delete manifest file for Blob " + name + ", wrong version: " + version, e);
        } catch (SolrServerException e) {
            throw new IOException("Solr error, could not delete the manifest for Blob " + name, e);
        }
    }

    /**
     * Deletes parts that are more than an hour old and that no manifest lists. The age limit
     * leaves an upload up to an hour to write its manifest before its parts become candidates for
     * deletion.
     */
    public void deleteOldParts() throws IOException {
        ModifiableSolrParams partQuery = new ModifiableSolrParams();
        //Only parts older than one hour are considered
        partQuery.set("q", TYPE + ":part AND " + MODIFICATION_TIME + ":[* TO NOW-1HOUR]");
        partQuery.set("sort", MODIFICATION_TIME + " asc");
        partQuery.set("fl", ID);
        // The part query is capped at 100000 rows per run. Manifests are read page by page with a
        // cursor so that every referenced part is seen.
        partQuery.set("rows", "100000");
        SolrClient server = getSolrServer();
        QueryResponse resp;
        try {
            resp = server.query(partQuery);
        } catch (SolrServerException e) {
            throw new IOException("Could not list Blob parts from Solr", e);
        }
        Set<String> extantPartIds = new HashSet<String>();
        for (SolrDocument doc : resp.getResults()) {
            extantPartIds.add(doc.getFieldValue(ID).toString());
        }
        LOG.debug("Found extant parts: " + extantPartIds);
        ModifiableSolrParams manifestQuery = new ModifiableSolrParams();
        manifestQuery.set("q", TYPE + ":" + "manifest");
        // Cursor paging requires a sort on the unique key, which here is id.
        manifestQuery.set("sort", ID + " asc");
        manifestQuery.set("fl", ID + "," + PARTS);
        manifestQuery.set("rows", "100000");
        Set<String> referencedPartIds = new HashSet<String>();
        String cursorMark = CursorMarkParams.CURSOR_MARK_START;
        while (true) {
            manifestQuery.set(CursorMarkParams.CURSOR_MARK_PARAM, cursorMark);
            try {
                resp = server.query(manifestQuery);
            } catch (SolrServerException e) {
                throw new IOException("Could not list Blobs from Solr", e);
            }
            for (SolrDocument doc : resp.getResults()) {
                Collection<Object> parts = doc.getFieldValues(PARTS);
                //Empty Blobs have no parts
                if (parts == null) {
                    continue;
                }
                for (Object v : parts) {
                    referencedPartIds.add(v.toString());
                }
            }
            String nextCursorMark = resp.getNextCursorMark();
            // Solr returns the same cursor mark once no results are left, which ends the loop.
            if (nextCursorMark == null || cursorMark.equals(nextCursorMark)) {
                break;
            }
            cursorMark = nextCursorMark;
        }
        LOG.debug("Found referenced parts: " + referencedPartIds);
        //Now, we have a spread, just cleanup anything we can
        extantPartIds.removeAll(referencedPartIds);
        LOG.debug("Remove these: " + extantPartIds);
        if (extantPartIds.size() > 0) {
            try {
                server.deleteById(Lists.newArrayList(extantPartIds));
                server.commit();
                LOG.info("Deleted " + extantPartIds.size() + " old Blob parts");
            } catch (SolrServerException e) {
                throw new IOException("Could not delete old Blob parts from Solr", e);
            }
        }
    }

    /**
     * Masks each byte to the range 0 to 255 and pads it to two hex digits, so 0x0a gives "0a", -1
     * gives "ff", and a 16-byte MD5 gives 32 characters.
     */
    public static String getHexString(byte[] mdbytes) {
        //convert the bytes to hex format
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            String hex = Integer.toHexString(0xff & mdbytes[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * A Blob that returns an empty input stream for when there are no parts
     */
    private class EmptyBlob extends Blob {
        public EmptyBlob(String name, String contentType, int size, Date lastModified, long version, String md5) {
            super(name, contentType, size, lastModified, version, md5);
        }

        @Override
        public InputStream open() {
            return new ByteArrayInputStream(new byte[0]);
        }
    }
}
