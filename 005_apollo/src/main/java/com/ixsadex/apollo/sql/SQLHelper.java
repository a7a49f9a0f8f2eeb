/*
 * Shared JDBC helper for pipeline stages. It keeps one pooled BasicDataSource per descriptor,
 * built lazily from the descriptor's driver, credentials and URL. It binds named keys to prepared
 * statement positions, resolving each key from the request or document and the pipeline context.
 * It copies result rows into a context, request or document under names of the form
 * prefix_column_row. Statement limits use -1 to mean "leave the driver default".
 */
package com.ixsadex.apollo.sql;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.query.QueryRequestAndResponse;
import com.ixsadex.apollo.pipeline.query.Request;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.dbcp2.BasicDataSource;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
public class SQLHelper {
  private static transient Logger log = LoggerFactory.getLogger(SQLHelper.class);
  public static final String ROWS_RETRIEVED_KEY = "rows_retrieved";

  /**
   * Pools are keyed by descriptor equality: the first get for a descriptor builds the pool and
   * later gets reuse it. No eviction is configured, so pools live as long as this helper.
   */
  LoadingCache<DataSourceDescriptor, BasicDataSource> dataSourceCache = CacheBuilder.newBuilder().build(
      new CacheLoader<DataSourceDescriptor, BasicDataSource>() {
    @Override
    public BasicDataSource load(DataSourceDescriptor key) throws Exception {
      BasicDataSource result = new BasicDataSource();
      result.setDriverClassName(key.getDriver());
      result.setUsername(key.getUsername());
      result.setPassword(key.getPassword());
      result.setUrl(key.getConnection());
      return result;
    }
  });

  @Inject
  public SQLHelper(){

  }

  /**
   * Registers an already built pool, replacing any pool cached for an equal descriptor.
   */
  public void addDataSource(DataSourceDescriptor dsd, BasicDataSource ds){
    dataSourceCache.put(dsd, ds);
  }

  /**
   * Get a connection from the pool
   * @param dsd The descriptor
   * @return  The connection or null if none is created
   * @throws ExecutionException
   * @throws SQLException
   */
  public Connection getConnection(DataSourceDescriptor dsd) throws ExecutionException, SQLException {
    // A missing descriptor is loaded through the cache loader, and a loader failure surfaces as
    // ExecutionException.
    BasicDataSource ds = dataSourceCache.get(dsd);
    if (ds != null){
      return ds.getConnection();
    }
    return null;
  }

  /**
   * Keys are bound in list order to positions 1..n, and each is looked up as a request parameter,
   * then a header, then a context property. The first key with no value in any of them aborts with
   * an SQLException, and parameters bound before it stay set on the statement.
   */
  public void bindStatement(PreparedStatement stmt, List<String> keys, PipelineContext context, QueryRequestAndResponse reqRsp)
      throws SQLException {
    if (stmt != null && keys != null){
      int i = 1;
      for (String key : keys) {
        Object param = reqRsp.request.getFirstParam(key);
        if (param == null){
          param = reqRsp.request.headers.getFirst(key);
          if (param == null){
            param = context.getProperty(key);
          }
        }
        if (param != null){
          stmt.setObject(i++, param);
        } else {
          throw new SQLException("Unable to bind PreparedStatement variables: " + i +" key: " + key);
        }
      }
    }
  }

  /**
   * For documents the context property wins over the document's first value for the field.
   */
  public void bindStatement(PreparedStatement stmt, List<String> keys, PipelineContext context, PipelineDocument doc)
      throws SQLException {
    if (stmt != null && keys != null){
      int i = 1;
      for (String key : keys) {
        Object param = context.getProperty(key);
        if (param == null){
          param = doc.getFirstFieldValue(key);
        }
        if (param != null){
          stmt.setObject(i++, param);
        } else {
          throw new SQLException("Unable to bind PreparedStatement variables: " + i +" key: " + key);
        }
      }
    }
  }

  public void setRows(Statement stmt, int rows) throws SQLException {
    // -1 leaves the statement's default in place
    if (rows != -1){
      stmt.setMaxRows(rows);
    }
  }

  /**
   * Same -1 convention as setRows, here for the driver's fetch size hint.
   */
  public void setFetchSize(Statement stmt, int size) throws SQLException {
    if (size != -1){
      stmt.setFetchSize(size);
    }
  }

  /**
   * Returns -1 when rs is null, otherwise the number of rows read. Null column values are skipped,
   * so no property is set for them. For prefix "q", column "name" and row 2, the value is stored
   * as "q_name_2" with its original object type.
   */
  public long addResultsToContext(ResultSet rs, String pre, PipelineContext context)
      throws SQLException {
    long result = -1;
    if (rs != null){
      result = 0;
      ResultSetMetaData metaData = rs.getMetaData();
      int count = metaData.getColumnCount();
      while (rs.next()){
        for (int j = 1; j <= count; j++) {
          Object object = rs.getObject(j);
          if (object != null){
            context.setProperty(constructPropertyName(pre, metaData.getColumnName(j), rs.getRow()), object);
          }
        }
        result++;
      }
    }
    return result;
  }

  /**
   * Same naming and counting as the context variant, but each value is stringified and added as a
   * request parameter.
   */
  public long addResultsToRequest(ResultSet rs, String pre, Request request)
      throws SQLException {
    long result = -1;
    if (rs != null){
      result = 0;
      ResultSetMetaData metaData = rs.getMetaData();
      while (rs.next()){
        int count = metaData.getColumnCount();
        for (int j = 1; j <= count; j++) {
          Object object = rs.getObject(j);
          if (object != null){
            request.addParam(constructPropertyName(pre, metaData.getColumnName(j), rs.getRow()), object.toString());
          }
        }
        result++;
      }
    }
    return result;
  }

  /**
   * Same naming and counting again, but each value is stringified and added as a field on the
   * document.
   */
  public long addResultsToRequest(ResultSet rs, String pre, PipelineDocument doc)
      throws SQLException {
    long result = -1;
    if (rs != null){
      result = 0;
      ResultSetMetaData metaData = rs.getMetaData();
      while (rs.next()){
        int count = metaData.getColumnCount();
        for (int j = 1; j <= count; j++) {
          Object object = rs.getObject(j);
          if (object != null){
            doc.addField(constructPropertyName(pre, metaData.getColumnName(j), rs.getRow()), object.toString());
          }
        }
        result++;
      }
    }
    return result;
  }



  /**
   * The row number comes from rs.getRow(); a null prefix drops the prefix and its underscore,
   * giving e.g. "name_2".
   */
  private String constructPropertyName(String pre, String colName, int rowId){
    return (pre != null ? pre+"_" : "") + colName + "_" + rowId;
  }
}
