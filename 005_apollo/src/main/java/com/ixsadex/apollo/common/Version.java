/*
 * Joins and splits discovery names of the form "{name}::{version}"; a split returns a
 * ServiceNameAndVersion, whose toString joins the two parts again.
 */
package com.ixsadex.apollo.common;

/**
 * Service names in discovery carry the API version: "{name}::{version}", e.g. "system::v1".
 */
public class Version {
  public static final String SEPARATOR = "::";

  public static String joinServiceNameAndVersion(String name, String version) {
    return name + SEPARATOR + version;
  }

  /**
   * A name without a version gives a null version.
   */
  public static ServiceNameAndVersion unjoinServiceNameAndVersion(String serviceName) {
    // lastIndexOf splits at the last separator, so "a::b::v1" gives name "a::b" and version "v1",
    // and "system::" gives an empty version.
    int i = serviceName.lastIndexOf(SEPARATOR);
    if (i < 0) {
      return new ServiceNameAndVersion(serviceName, null);
    }
    return new ServiceNameAndVersion(serviceName.substring(0, i), serviceName.substring(i + SEPARATOR.length()));
  }

  public static class ServiceNameAndVersion {
    private final String name;
    private final String version;

    public ServiceNameAndVersion(String name, String version) {
      this.name = name;
      this.version = version;
    }

    public String getName() {
      return name;
    }

    public String getVersion() {
      return version;
    }

    @Override
    public String toString() {
      // A null version is printed as the text "null", e.g. "system::null".
      return joinServiceNameAndVersion(name, version);
    }
  }
}
