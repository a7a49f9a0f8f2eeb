/*
 * Runs one configured SQL query per pipeline document and adds the rows either to the document or
 * to the pipeline context. SQLHelper opens the connection from the driver, connection string, user
 * and password in the config. Statement parameters are bound from the context and the document,
 * and the row limit and fetch size are set before the query runs. The try-with-resources blocks
 * close the result set, statement and connection in that order, also when a step throws, and
 * exceptions propagate to the caller.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.JDBCIndexStageConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.sql.DataSourceDescriptor;
import com.ixsadex.apollo.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Stage
public class JDBCIndexStage extends SimpleIndexStage<JDBCIndexStageConfig> {
	private static transient Logger log = LoggerFactory.getLogger(JDBCIndexStage.class);

	private SQLHelper sqlHelper;

	@Inject
	public JDBCIndexStage(SQLHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
	}

	@Override
	public PipelineDocument process(PipelineContext context, JDBCIndexStageConfig config, PipelineDocument message,
			StageCallback<PipelineDocument> callback) throws Exception {
		try (Connection conn = sqlHelper.getConnection(new DataSourceDescriptor(config.getDriver(),
				config.getConnection(), config.getUsername(), config.getPassword()))) {

			// The statement is opened forward-only and read-only, so the rows can be read once, in
			// order.
			try (PreparedStatement statement = conn.prepareStatement(config.getPreparedStatement(),
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
				sqlHelper.bindStatement(statement, config.getPreparedStatementKeys(), context, message);
				sqlHelper.setRows(statement, config.getRows());
				sqlHelper.setFetchSize(statement, config.getFetchSize());
				try (ResultSet rs = statement.executeQuery()) {
					long rowsRetr;
					String pre = config.getPrefix();
					if (config.isJoin()) {
						// join the results with the document
						rowsRetr = sqlHelper.addResultsToRequest(rs, pre, message);
					} else {
						// store the results in the context
						rowsRetr = sqlHelper.addResultsToContext(rs, pre, context);
					}
					// Records the row count from whichever branch ran under rows_retrieved in the
					// context.
					context.setProperty("rows_retrieved", rowsRetr);
				}
			}
		}
		return message;
	}

	@Override
	public Class<JDBCIndexStageConfig> getStageConfigClass() {
		return JDBCIndexStageConfig.class;
	}
}
