/*
 * Checks SQLHelper against an in-memory H2 database. It opens a connection for a descriptor,
 * creates and fills a table, then copies query results into a PipelineContext. It asserts the
 * returned row counts and one copied value, and that two equal descriptors map to the same cached
 * pool entry.
 */
package com.ixsadex.apollo.sql;

import com.ixsadex.apollo.pipeline.PipelineContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SQLHelperTest {

  @Test
  public void countsEveryRowItCopies() throws Exception {
    SQLHelper helper = new SQLHelper();
    // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close, so
    // it lives for the whole JVM.
    DataSourceDescriptor dsd = new DataSourceDescriptor("org.h2.Driver", "jdbc:h2:mem:sqlhelper;DB_CLOSE_DELAY=-1", "sa", "");
    try (Connection conn = helper.getConnection(dsd); Statement st = conn.createStatement()) {
      st.execute("CREATE TABLE people (name VARCHAR(20))");
      st.execute("INSERT INTO people VALUES ('ann'), ('bob')");
      PipelineContext context = new PipelineContext();
      // Ordering by name fixes the row numbers: ann is row 1 and bob is row 2.
      try (ResultSet rs = st.executeQuery("SELECT name FROM people ORDER BY name")) {
        assertEquals(2, helper.addResultsToContext(rs, "db", context));
      }
      // The key joins the prefix, the column label as H2 reports it (upper-cased, as the
      // identifier was unquoted) and the 1-based row number: db, NAME, 2 for bob.
      assertEquals("bob", context.getProperty("db_NAME_2"));
      try (ResultSet rs = st.executeQuery("SELECT name FROM people WHERE name = 'carl'")) {
        // A query that matches nothing must return 0 rather than fail.
        assertEquals(0, helper.addResultsToContext(rs, "db", context));
      }
    }
    // an equal descriptor reuses the same pool
    assertEquals(helper.dataSourceCache.get(dsd),
        helper.dataSourceCache.get(new DataSourceDescriptor("org.h2.Driver", "jdbc:h2:mem:sqlhelper;DB_CLOSE_DELAY=-1", "sa", "")));
  }
}
