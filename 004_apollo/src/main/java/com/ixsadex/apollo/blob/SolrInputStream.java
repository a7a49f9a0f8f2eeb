/*
 * Streams a blob whose bytes are stored in Solr as one document per part id, returning them one
 * byte at a time. read() calls fetch() whenever no buffer exists yet or the buffer has been read
 * up to its limit. fetch() uses fetchBatch() to query the next group of up to readBatchSize part
 * ids, beginning at the index start. It checks that enough documents came back, copies each
 * document's rawdata_bin bytes into buffer, and moves start past the batch. The fields start,
 * position and buffer carry the read state from one call to the next, so bytes come out strictly
 * in order.
 */
package com.ixsadex.apollo.blob;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.ModifiableSolrParams;

public class SolrInputStream extends InputStream {

    final SolrClient server;
    private final String filename;
    private final List<String> parts;
    private final BlobConfiguration config;
    private ByteBuffer buffer;

    public SolrInputStream(SolrClient server, String filename, List<String> partIds, BlobConfiguration config) {
        this.server = server;
        this.filename = filename;
        this.parts = partIds;
        this.config = config;
    }

    /**
     * Index in buffer of the next byte read() returns; read() sets it back to 0 after each refill.
     */
    private int position = 0;

    /**
     * Index in parts of the first part not fetched yet; it grows by the number of documents each
     * batch returns.
     */
    private int start = 0;

    /**
     * Running total of raw data bytes across every fetched document, counted before they are
     * copied into buffer.
     */
    public long bytesRead = 0;

    protected SolrDocumentList fetchBatch() throws SolrServerException, IOException {
        ModifiableSolrParams query = new ModifiableSolrParams();
        StringBuffer queryStr = new StringBuffer("id:" + parts.get(start));

        // The batch stops at readBatchSize ids or at the end of parts, whichever comes first; e.g.
        // with 6 parts, start 4 and batch size 3 the query covers only parts 4 and 5.
        for (int i = start + 1; i < start + config.readBatchSize.get() && i < parts.size(); i++) {
            queryStr.append(" OR id:" + parts.get(i));
        }

        query.set("q", queryStr.toString());
        // Sorting by sequence_l puts the parts into buffer in that field's order, whatever order
        // the ids appear in the OR query.
        query.set("sort", "sequence_l asc");
        query.set("rows", config.readBatchSize.get());

        QueryResponse resp = server.query(query);

        return resp.getResults();
    }

    /**
     * Will return null when the full file is fetched
     */
    protected ByteBuffer fetch() throws SolrServerException, IOException {

        // Null here means nothing is left to fetch, and read() reports that as end of stream (-1).
        if (this.parts == null || this.parts.size() == 0 || this.start >= this.parts.size()) {
            return null;
        }

        SolrDocumentList res = fetchBatch();
        // A full batch is required unless fewer parts remain; e.g. batch size 10 with 3 parts left
        // needs at least 3 documents.
        if (res.size() < Math.min(config.readBatchSize.get(), parts.size() - start)) {
            throw new IOException("Blob " + filename + " is missing parts");
        }

        // The first pass only adds up the byte count so the limit can be set before any copying.
        int bufferSize = 0;

        //First figure out how many bytes to read
        //TODO: might not keep it this way
        for (SolrDocument d : res) {
            Collection<Object> rawDatas = d.getFieldValues("rawdata_bin");
            for (Object v : rawDatas) {
                byte[] data = (byte[]) v;
                bytesRead += data.length;
                bufferSize += data.length;
            }
        }

        //TODO: need to protect against various failure scenarios
        if (buffer == null) {
            buffer = ByteBuffer.allocate(bufferSize);
        }
        // Resetting the buffer and setting its limit to this batch's byte count lets read() treat
        // the limit as the end of valid data.
        buffer.flip();
        //Now we can set this up for reading data
        buffer.clear();
        buffer.limit(bufferSize);

        for (SolrDocument d : res) {

            Collection<Object> rawDatas = d.getFieldValues("rawdata_bin");

            for (Object v : rawDatas) {
                byte[] data = (byte[]) v;
                buffer.put(data, 0, data.length);
                // Each rawdata_bin value is hashed and compared, ignoring case, with the
                // document's md5_s field.
                String md5 = DigestUtils.md5Hex(data);
                if (!md5.equalsIgnoreCase(d.getFieldValue("md5_s").toString())) {
                    throw new IOException("Checksum error in Blob part, md5 did not match");
                }
            }
        }

        this.start += res.size();

        return buffer;
    }


    @Override
    public int read() throws IOException {
        //first call will setup the buffer and fill it with data
        if (this.parts == null) {
            return -1;
        }

        // A refill is needed before the first read and whenever position has reached the limit of
        // the current batch.
        if (this.buffer == null || this.buffer.limit() == this.position) {
            //Buffer is consumed, fill it again
            try {
                ByteBuffer bb = fetch();
                if (bb == null) {
                    return -1;
                }
            } catch (SolrServerException e) {
                throw new IOException("Could not read Blob " + filename + " from Solr", e);
            }

            if (this.buffer == null) {
                return -1;
            } else {
                position = 0;
            }

        }

        //get back a byte as an unsigned value
        return (256 + this.buffer.get(position++)) % 256;
    }

    @Override
    public void close() throws IOException {
        this.buffer = null;
    }
}
