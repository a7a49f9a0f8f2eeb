/*
 * Turns an archive's raw bytes into embedded contents, choosing a stream reader from the
 * lowercased file name at the end of the content's ID and reading each entry fully into memory.
 * Archive formats go through entries(), and the stream is closed afterwards; a bzip2 file instead
 * yields a single child named after the file minus its extension. Content without raw bytes, or
 * with an unrecognised name, gives null so that another splitter can try it.
 */
package crawler.common.splitter.impl;

import crawler.common.Content;
import crawler.common.EmbeddedContent;
import crawler.common.splitter.Splitter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.cpio.CpioArchiveInputStream;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Splits .zip, .jar, .tar, .tar.gz, .tgz, .cpio and .dump archives into one embedded content per file entry
 * (ID: the archive's ID, '#', the entry name), and .bzip/.bzip2 files into their one decompressed file.
 */
public class ArchiveSplitter implements Splitter {

  @Override
  public EmbeddedContent[] split(final Content content) throws Exception {
    if (!content.hasRawContent())
      return null;
    final String id = content.getID();
    // Only the part after the last '/' is matched, lowercased, so "dir/Data.TGZ" becomes
    // "data.tgz"; with no '/', lastIndexOf gives -1 and the whole ID is used.
    final String name = id.substring(id.lastIndexOf('/') + 1).toLowerCase();
    final InputStream in = new ByteArrayInputStream(content.getRawContent());
    final ArchiveInputStream<?> archive;
    if (name.endsWith(".zip") || name.endsWith(".jar"))
      archive = new ZipArchiveInputStream(in);
    else if (name.endsWith(".tar"))
      archive = new TarArchiveInputStream(in);
    else if (name.endsWith(".tar.gz") || name.endsWith(".tgz"))
      archive = new TarArchiveInputStream(new GzipCompressorInputStream(in));
    else if (name.endsWith(".cpio"))
      archive = new CpioArchiveInputStream(in);
    else if (name.endsWith(".dump"))
      archive = new DumpArchiveInputStream(in);
    else if (name.endsWith(".bzip") || name.endsWith(".bzip2")) {
      // The case-insensitive pattern strips a trailing ".bzip" or ".bzip2" from the original-case
      // name, so "logs/app.log.bzip2" gives the child name "app.log".
      final String inner = id.substring(id.lastIndexOf('/') + 1).replaceFirst("(?i)\\.bzip2?$", "");
      try (InputStream bz = new BZip2CompressorInputStream(in)) {
        return new EmbeddedContent[] { new EmbeddedContent(id + EmbeddedContent.SEP_CHAR + inner, 
            content.getLastModified(), IOUtils.toByteArray(bz)) };
      }
    }
    else
      return null;
    // The finally block closes the archive stream even when reading an entry throws.
    try {
      return entries(content, archive);
    }
    finally {
      archive.close();
    }
  }

  private static EmbeddedContent[] entries(final Content content, final ArchiveInputStream<?> archive) 
      throws IOException {
    final List<EmbeddedContent> entries = new ArrayList<EmbeddedContent>();
    // Each getNextEntry call positions the stream at that entry's data, so
    // IOUtils.toByteArray(archive) below reads only the current entry's bytes.
    for (ArchiveEntry e; null != (e = archive.getNextEntry()); ) {
      // Directories and entries whose data the library reports it cannot read are skipped rather
      // than failing the whole archive.
      if (e.isDirectory() || !archive.canReadEntryData(e))
        continue;
      // An entry without a timestamp inherits the archive's own last-modified time.
      final Date d = e.getLastModifiedDate();
      entries.add(new EmbeddedContent(content.getID() + EmbeddedContent.SEP_CHAR + e.getName(), 
          null == d ? content.getLastModified() : d.getTime(), IOUtils.toByteArray(archive)));
    }
    return entries.toArray(new EmbeddedContent[entries.size()]);
  }
}
