package crawler.common.filesystem;

/**
 * A file system that can also be changed.
 */
public interface WriteableFS extends FS {

  void delete(String path) throws FSException;

  void makeDirectory(String directoryPath) throws FSException;

  void write(String path, byte[] bytes, boolean sync) throws FSException;
}
