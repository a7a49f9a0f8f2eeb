/*
 * Holds the four values that identify a JDBC data source as an immutable value object. equals and
 * hashCode use all four, so a descriptor can key a map of shared connection pools. toString leaves
 * out the password.
 */
package com.ixsadex.apollo.sql;

import java.util.Objects;

/**
 * What identifies a JDBC data source: driver class, connection URL and credentials. Equal
 * descriptors share one connection pool.
 */
public class DataSourceDescriptor {
  private final String driver;
  private final String connection;
  private final String username;
  private final String password;

  public DataSourceDescriptor(String driver, String connection, String username, String password) {
    this.driver = driver;
    this.connection = connection;
    this.username = username;
    this.password = password;
  }

  public String getDriver() {
    return driver;
  }

  public String getConnection() {
    return connection;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Two descriptors are equal only when all four values match; null counts as equal to null. A
   * different password therefore gives a separate key.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof DataSourceDescriptor)) return false;
    DataSourceDescriptor that = (DataSourceDescriptor) o;
    return Objects.equals(driver, that.driver) && Objects.equals(connection, that.connection)
        && Objects.equals(username, that.username) && Objects.equals(password, that.password);
  }

  @Override
  public int hashCode() {
    // Hashes the same four values that equals compares, which keeps hash-based lookups consistent
    // with equality.
    return Objects.hash(driver, connection, username, password);
  }

  /**
   * Lists driver, connection and username only.
   */
  @Override
  public String toString() {
    // the password stays out of logs
    return "DataSourceDescriptor{driver='" + driver + "', connection='" + connection + "', username='" + username + "'}";
  }
}
