/*
 * Holds the settings of the stage registered under the JSON type "jdbc-lookup": the driver,
 * connection and credentials, a SQL statement with its parameter keys, row and fetch limits, a
 * field prefix and whether the rows join the document. Jackson builds it through the annotated
 * constructor, which fills in defaults for absent values. Jackson writes it back through the
 * annotated getters, so each setting survives a round trip. All fields are final and the key list
 * is an unmodifiable snapshot, so an instance does not change after construction.
 */
package com.ixsadex.apollo.pipeline.index.config.transform;

import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.schema.Annotations.Schema;
import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("jdbc-lookup")
@Schema(type = "jdbc-lookup", title = "JDBC Lookup", description = "Run a prepared SQL query for each document and add the rows to the document or the context")
public class JDBCIndexStageConfig extends StageConfig {

    @SchemaProperty(title = "JDBC Driver Class", required = true)
    private final String driver;

    @SchemaProperty(title = "Connection URL", required = true)
    private final String connection;

    @SchemaProperty(title = "User")
    private final String username;

    @SchemaProperty(title = "Password", hints = {"secret"})
    private final String password;

    @SchemaProperty(title = "Prepared Statement", required = true, description = "SQL with ? placeholders", hints = {"code", "sql"})
    private final String preparedStatement;

    @SchemaProperty(title = "Statement Parameters", description = "Context property or document field bound to each ?, in order")
    private final List<String> preparedStatementKeys;

    @SchemaProperty(title = "Maximum Rows", description = "-1 for no limit", defaultValue = "-1", hints = {"advanced"})
    private final int rows;

    @SchemaProperty(title = "Fetch Size", description = "-1 for the driver's default", defaultValue = "-1", hints = {"advanced"})
    private final int fetchSize;

    @SchemaProperty(title = "Field Prefix", description = "Row values become <prefix>_<column>_<row>, or <column>_<row> without a prefix")
    private final String prefix;

    @SchemaProperty(title = "Join Into Document", description = "Add the rows to the document; otherwise they go to the context", defaultValue = "true")
    private final boolean join;

    /**
     * Each boxed parameter is null when its JSON property is absent. The defaults below turn those
     * nulls into the documented values, so the primitive getters never unbox a null.
     */
    @JsonCreator
    public JDBCIndexStageConfig(
            @JsonProperty("id") String id,
            @JsonProperty("skip") Boolean skip,
            @JsonProperty("driver") String driver,
            @JsonProperty("connection") String connection,
            @JsonProperty("username") String username,
            @JsonProperty("password") String password,
            @JsonProperty("preparedStatement") String preparedStatement,
            @JsonProperty("preparedStatementKeys") List<String> preparedStatementKeys,
            @JsonProperty("rows") Integer rows,
            @JsonProperty("fetchSize") Integer fetchSize,
            @JsonProperty("prefix") String prefix,
            @JsonProperty("join") Boolean join) {
        super(id, skip);
        this.driver = driver;
        this.connection = connection;
        this.username = username;
        this.password = password;
        this.preparedStatement = preparedStatement;
        // Copies the list, so later changes to the caller's list do not show here. For keys
        // ["user","lang"], getPreparedStatementKeys returns ["user","lang"] and throws
        // UnsupportedOperationException on add or remove.
        this.preparedStatementKeys = preparedStatementKeys != null
                ? Collections.unmodifiableList(new ArrayList<String>(preparedStatementKeys)) : Collections.<String>emptyList();
        // A missing limit becomes -1, matching the schema default; an explicit 0 stays 0.
        this.rows = rows != null ? rows : -1;
        this.fetchSize = fetchSize != null ? fetchSize : -1;
        // Both null and "" become null, so users of getPrefix test only for null; a prefix such as
        // "orders" is kept as given.
        this.prefix = prefix != null && !prefix.isEmpty() ? prefix : null;
        // Defaults to true: null and TRUE both give true, and only an explicit false gives false.
        this.join = join == null || join;
    }

    @JsonProperty("driver")
    public String getDriver() { return driver; }

    @JsonProperty("connection")
    public String getConnection() { return connection; }

    @JsonProperty("username")
    public String getUsername() { return username; }

    @JsonProperty("password")
    public String getPassword() { return password; }

    @JsonProperty("preparedStatement")
    public String getPreparedStatement() { return preparedStatement; }

    @JsonProperty("preparedStatementKeys")
    public List<String> getPreparedStatementKeys() { return preparedStatementKeys; }

    @JsonProperty("rows")
    public int getRows() { return rows; }

    @JsonProperty("fetchSize")
    public int getFetchSize() { return fetchSize; }

    @JsonProperty("prefix")
    public String getPrefix() { return prefix; }

    @JsonProperty("join")
    public boolean isJoin() { return join; }
}
