package crawler.common;

import java.util.HashMap;

/**
 * Alias ID to its {@link AliasTarget}: the aliases left behind by a defunct dedupe signature.
 */
public class AliasTargetMap extends HashMap<String, AliasTarget> {

  private static final long serialVersionUID = 1L;
}
