package com.ixsadex.apollo.common.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * What a service instance registers in service discovery: the service name, its URI, the base
 * API URI it lives under and its REST methods. Plain public fields and a no-argument
 * constructor, so the discovery's own JSON serializer can write and read it.
 */
public class ResourceDescriptor {
  public String name;
  public String uri;
  public String baseApiUri;
  public List<ResourceMethodDescriptor> methods = new ArrayList<>();

  public ResourceDescriptor() {
  }

  public ResourceDescriptor(String name, String uri, String baseApiUri, List<ResourceMethodDescriptor> methods) {
    this.name = name;
    this.uri = uri;
    this.baseApiUri = baseApiUri;
    this.methods = methods == null ? new ArrayList<ResourceMethodDescriptor>() : new ArrayList<>(methods);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResourceDescriptor)) return false;
    ResourceDescriptor that = (ResourceDescriptor) o;
    return Objects.equals(name, that.name) && Objects.equals(uri, that.uri)
        && Objects.equals(baseApiUri, that.baseApiUri) && Objects.equals(methods, that.methods);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, uri, baseApiUri, methods);
  }

  @Override
  public String toString() {
    return "ResourceDescriptor{name='" + name + "', uri='" + uri + "', methods=" + methods.size() + '}';
  }
}
