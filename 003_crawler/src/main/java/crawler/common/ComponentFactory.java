package crawler.common;

import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;

/**
 * Creates components from their configuration keys.
 */
public final class ComponentFactory {

  private ComponentFactory() {}

  /**
   * Creates the view's component class with its no-argument constructor, validates the view and initializes the
   * component with it.
   */
  public static <T extends Component<T>> T initComponent(final CrawlConfig.View<T> view) throws ComponentInitException {
    final Class<? extends T> c = view.getKey().getComponentClass();
    final T component;
    try {
      component = c.newInstance();
    }
    catch (InstantiationException | IllegalAccessException | RuntimeException e) {
      throw new ComponentInitException("Cannot create component " + c.getName(), e);
    }
    try {
      component.validateConfig(view);
    }
    catch (CrawlConfigException e) {
      throw new ComponentInitException("Invalid configuration for " + c.getName() + ": " + 
          e.getPropertyToMessageMap(), e);
    }
    component.init(view);
    return component;
  }
}
