/*
 * Checks a SolrInputDocument against the Solr schema of a collection and, when asked to enforce,
 * rewrites the document so it fits. Schemas are fetched per collection id through the collection
 * store and that collection's Solr client, then kept in a small expiring cache. Validation runs in
 * passes over snapshots of the field names: ensure the id, replace unsafe characters in names,
 * then check each field against its explicit or dynamic schema field and type. Values that cannot
 * stay under their field move to the name built by rename. Every problem is reported as a
 * ValidationError whether or not the document is changed.
 */
package com.ixsadex.apollo.component;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.apollo.solr.client.SchemaAPI;
import com.ixsadex.apollo.solr.client.SolrClient;
import com.ixsadex.apollo.solr.client.models.SolrDynamicField;
import com.ixsadex.apollo.solr.client.models.SolrField;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.Base64;
import org.joda.time.DateTime;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class SolrDocumentValidator {
	
  private static final Logger LOG = LoggerFactory.getLogger(SolrDocumentValidator.class);

	private final SearchClusterComponent searchClusterComponent;
  private final CollectionStore collectionStore;

  @Inject
	public SolrDocumentValidator(SearchClusterComponent searchClusterComponent,
                               CollectionStore collectionStore) {
    this.searchClusterComponent = searchClusterComponent;
    this.collectionStore = collectionStore;
  }

  /**
   * Schema view used for validation: explicit fields by name, dynamic fields keyed by their
   * pattern, and the unique key field.
   */
  private static class SolrSchema {
    public final Map<String, SolrField> fields;
    public final Map<String, SolrDynField> dynFields;
    public final String uniqueKey;
    public SolrSchema(Map<String, SolrField> fields, Map<String, SolrDynField> dynFields) {
      this.fields = fields;
      this.dynFields = dynFields;
      // the uniqueKey is always assumed to be "id"
      this.uniqueKey = "id";
    }
  }

  /**
   * Holds up to 100 collection schemas, each dropped 10 minutes after loading, so schema edits in
   * Solr are seen here within that delay. A missing collection or Solr client yields an empty
   * schema that is cached like any other. Until it expires, every field of that collection looks
   * absent from the schema.
   */
  private final LoadingCache<String, SolrSchema> schemaCache = CacheBuilder.newBuilder()
      .maximumSize(100L)
      .expireAfterWrite(10, TimeUnit.MINUTES)
      .build(new CacheLoader<String, SolrSchema>() {
        @Override
        public SolrSchema load(String collectionId) throws Exception {
          try {
            LOG.info("CacheLoader collection=" + collectionId);

            ItemReadStore.ItemAndVersion<Collection> collection = collectionStore.getItem(collectionId);
            Map<String, SolrField> fields = new HashMap<>();
            Map<String, SolrDynField> dynFields = new HashMap<>();
            if (!collection.isPresent()) {
              LOG.warn("The Collection with id '" + collectionId + "' does not exist");
            } else {
              String solrCollectionName = collection.get().solrParams.name;
              SolrClient solrClient = searchClusterComponent.getSolrClientForCollection(collectionId);
              if (solrClient != null) {
                SchemaAPI schemaAPI = solrClient.getSchemaAPI();
                fields = schemaAPI.getFieldsAsMap(solrCollectionName);
                for (Map.Entry<String, SolrDynamicField> entry : schemaAPI.getDynamicFieldsAsMap(solrCollectionName).entrySet()) {
                  dynFields.put(entry.getKey(), new SolrDynField(entry.getValue()));
                }
                LOG.info("Loaded schema for collection=" + collectionId);
              } else {
                LOG.warn("Unable to get a Solr client for collection " + collectionId + ", schema validation won't work");
              }
            }

            return new SolrSchema(fields, dynFields);
          } catch (Exception e) {
            LOG.warn("Got exception reading fields from Solr schema", e);
            // Rethrowing caches nothing for this id. schemaCache.get then fails with an
            // ExecutionException for a checked cause or an UncheckedExecutionException for a
            // runtime one.
            throw e;
          }
        }
      });


  /**
   * A {@link SolrField} for a dynamic field, matching names by the prefix or suffix around its '*'.
   */
  private static class SolrDynField extends SolrField {
    /**
     * ending is true for a pattern like "attr_*", matched by the prefix "attr_". It is false for
     * "*_s", matched by the suffix "_s". token is the pattern without its '*'.
     */
    boolean ending;
    String token;

    /**
     * Copies the flags the superclass constructor does not take. A pattern with '*' at neither end
     * throws, which fails the whole schema load for that collection. A bare "*" gives an empty
     * token that matches every name.
     */
    SolrDynField(SolrField sf) throws Exception {
      super(sf.name, sf.type, sf.indexed, sf.stored, sf.multiValued);

      this.omitNorms = sf.omitNorms;
      this.required = sf.required;
      this.termOffsets = sf.termOffsets;
      this.termPositions = sf.termPositions;
      this.termVectors = sf.termVectors;

      if (name.endsWith("*")) {
        ending = true;
        token = name.substring(0, name.length()-1);
      } else if (name.startsWith("*")) {
        ending = false;
        token = name.substring(1);
      } else {
        throw new Exception("invalid dynamic field pattern '"+name+"'");
      }
    }

    public boolean matches(String field) {
      if (ending) {
        return field.startsWith(token);
      } else {
        return field.endsWith(token);
      }
    }
  }

  /**
   * Type names: "date" or "tdate", "int" or "tint", "long" or "tlong". Also string-like types:
   * "string", names starting with "text" or "alpha", or ending with "_en".
   */
  private static final Pattern datePattern = Pattern.compile("^t?date$");
  private static final Pattern intPattern = Pattern.compile("^t?int$");
  private static final Pattern longPattern = Pattern.compile("^t?long$");
  private static final Pattern textPattern = Pattern.compile("^(string|text.*|alpha.*|.*_en)$");

  /**
   * Make sure a document is valid by comparing it to the Solr schema, optionally modifying the document in the process
   *
   * @param collection the id of the collection whose Solr schema is used
   * @param doc the document to validate against the Solr schema, may be modified if {@code enforce} is set to {@code true}
   * @param dateUtils used to parse date values
   * @param enforce set to true to modify document
   * @return A {@link List} of {@link ValidationError} found while validating the document
   */
	public List<ValidationError> validateDocument(String collection, SolrInputDocument doc, DateUtils dateUtils, boolean enforce) throws ExecutionException {

		// Without enforce the document is only read, so one input can report a problem in more
		// than one pass.
		List<ValidationError> errors = new ArrayList<ValidationError>();

    // Throws when the schema load fails; a missing collection is not an error here, only an empty
    // schema.
    SolrSchema solrSchema = schemaCache.get(collection);

		// cleanup field names and values
		// if uniqueKey is missing, generate a random uuid when enforcing
		if (solrSchema.uniqueKey != null) {
			Object id = doc.getFieldValue(solrSchema.uniqueKey);
			// An empty string counts as missing. When enforcing, a random UUID string becomes the
			// id.
			if (id==null || String.valueOf(id).length()==0) {
				errors.add(new ValidationError(solrSchema.uniqueKey, null, "missing uniqueKey '" + solrSchema.uniqueKey + "'"));
        if (enforce) {
          doc.setField(solrSchema.uniqueKey, UUID.randomUUID().toString());
        }
      }
		}

		// cleanup field names: change unsafe chars to _
    String[] names = doc.getFieldNames().toArray(new String[doc.getFieldNames().size()]);
		for (String name : names) {
			Matcher unsafePatternMatcher = UNSAFE_PATTERN.matcher(name);
			if (unsafePatternMatcher.find()) {
				String newName = unsafePatternMatcher.replaceAll("_");
				errors.add(new ValidationError(name, null, "contains invalid characters, rename to " + newName));

        if (enforce) {
          java.util.Collection<Object> fieldValues = doc.getFieldValues(name);
          doc.removeField(name);
          doc.addField(newName, fieldValues);
        }
      }
		}

		// TODO: check for field collisions due to renaming?

		// validate field types, values
    names = doc.getFieldNames().toArray(new String[doc.getFieldNames().size()]);
		for (String name : names) {
			if (name==null) {
        if (enforce) {
          doc.remove(name);
        }
        errors.add(new ValidationError("null", null, "discarded null field name"));
      }
			else {
				java.util.Collection<Object> values = doc.getFieldValues(name);
				// A field with no values is dropped when enforcing.
				if (values == null || values.size()==0) {
          if (enforce) {
            doc.remove(name);
          }
          errors.add(new ValidationError(name, null, "discarded null field value"));
        }
        else {
					SolrField solrField = solrSchema.fields.get(name);
					if (solrField==null) {
						// maybe dynamic field
						for (SolrField field : solrSchema.dynFields.values()) {
							if (((SolrDynField)field).matches(name)) {
								solrField = field;
								break;
							}
						}
					}
					if (solrField==null) {
            // An unknown field moves, as strings from stringifyValues, to rename(name); for
            // example "price" moves to "attr_price_".
            String newName = rename(name);
						errors.add(new ValidationError(name, null, "not in schema, rename to " + newName));
            if (enforce) {
              doc.remove(name);
              values = stringifyValues(values);
              doc.addField(newName, values);
            }
          }
					else {
						boolean isDate = datePattern.matcher(solrField.type).matches();
						if (isDate) {
              if (enforce) {
                doc.remove(name); // early remove, to get a clean input of dates
              }
							// For a single-valued field, set records that one good date was kept;
							// an invalid date does not set it, so a later good one can still be
							// kept. Example with values ["x", d1, d2]: "x" fails to parse and
							// moves to the renamed field, d1 is kept, and d2 moves with a
							// multiple-values error.
							boolean multi = solrField.multiValued;
							boolean set = false;
							for (Object o : values) {
								// move invalid dates and extra values of non-multiValued fields to the renamed field
								if (multi || !set) {
									// Date objects are re-added unchanged; parsed values are
									// re-added in Solr format.
									if (o instanceof Date) {
                    if (enforce) {
                      doc.addField(name, o);
                    }
                    set = true;
                  }
									else {

                    DateTime validDate = null;
                    try {
                      validDate = dateUtils.parse(o);
                    } catch (ParseException e) {
                      String dateTime = String.valueOf(o);
                      String newName = rename(name);
                      errors.add(new ValidationError(name, dateTime, "invalid date string, rename to " + newName));
                      if (enforce) {
                        doc.addField(newName, dateTime);
                      }
                    }
                    // A null result from parse without an exception leaves the value neither kept
                    // nor moved.
                    if (validDate != null) {
                      if (enforce) {
                        doc.addField(name, DateUtils.solrFormat(validDate));
                      }
                      set = true;
                    }
                  }
								}
								else {
                  String newName = rename(name);
									errors.add(new ValidationError(name, o, "multiple values for non-multiValue field, rename to "+newName));
                  if (enforce) {
                    doc.addField(newName, o);
                  }
                }
							}
						}
						else {
							if (intPattern.matcher(solrField.type).matches()) {
                if (enforce) {
                  // remove all values, and re-add parsed numbers, or move invalid ones to the renamed field
                  doc.remove(name);
                }
								// Numbers are narrowed with intValue, and other values are parsed
								// as a double then truncated, so "42.7" is stored as 42. A value
								// that does not parse moves to the renamed field.
								for (Object o : values) {
									if (o instanceof Number) {
                    if (enforce) {
                      doc.addField(name, ((Number) o).intValue());
                    }
                  } else {
										// try parsing
										try {
											Double parsed = Double.parseDouble(String.valueOf(o));
                      if (enforce) {
                        doc.addField(name, parsed.intValue());
                      }
                    }
										catch (Exception e) {
                      String newName = rename(name);
											errors.add(new ValidationError(name, o, "invalid integer,  rename to " + newName));
                      if (enforce) {
                        doc.addField(newName, o);
                      }
                    }
									}
								}
							}
							else if (longPattern.matcher(solrField.type).matches()) {
                if (enforce) {
                  // remove all values, and re-add parsed numbers, or move invalid ones to the renamed field
                  doc.remove(name);
                }
								// Same as the int case but with longValue, so "9.9" is stored as
								// 9.
								for (Object o : values) {
									if (o instanceof Number) {
                    if (enforce) {
                      doc.addField(name, ((Number) o).longValue());
                    }
                  } else {
										// try parsing
										try {
											Double parsed = Double.parseDouble(String.valueOf(o));
                      if (enforce) {
                        doc.addField(name, parsed.longValue());
                      }
                    }
										catch (Exception e) {
                      String newName = rename(name);
											errors.add(new ValidationError(name, o, "invalid long, rename to " + newName));
                      if (enforce) {
                        doc.addField(newName, o);
                      }
                    }
									}
								}
							}
							// When enforcing, the values are reread after the int or long
							// rewrite, so the converted numbers are the ones checked and kept.
							if (enforce) {
								java.util.Collection<Object> current = doc.getFieldValues(name);
								values = current == null ? new ArrayList<Object>() : new ArrayList<Object>(current);
							}
							// Date fields never reach this check; their loop above already limits
							// them to one value.
							if (!solrField.multiValued && values.size()>1) {
                if (enforce) {
                  // remove all values, we'll put them back later on if necessary
                  doc.remove(name);
                }
								// An unindexed string-like field merges its distinct values in
								// first-seen order with single spaces, so ["a", "b", "a"] becomes
								// "a b".
								if (textPattern.matcher(solrField.type).matches() && !solrField.indexed) {
									// concat all values into one str value
									errors.add(new ValidationError(name, values, "multiple string values in non-multiValue field, concatenate unique with ' '"));
                  if (enforce) {
                    LinkedHashSet<String> uniqueValuesSet = new LinkedHashSet<String>(values.size());
                    for (Object o : values) {
                      uniqueValuesSet.add(o.toString());
                    }
                    StringBuilder sb = new StringBuilder();
                    for (String s : uniqueValuesSet) {
                      if (sb.length()>0) {
                        sb.append(' ');
                      }
                      sb.append(s);
                    }
                    doc.setField(name, sb.toString());
                  }
                }
								else {
									// keep the first value, copy all values to the renamed field
									errors.add(new ValidationError(name, values, "multiple values in non-multiValue field, keep first and rename all to " + rename(name)));
                  // The first value stays under the field and the renamed field gets every value,
                  // the first included. So ["x", "y"] leaves the field as "x" and rename(name) as
                  // ["x", "y"].
                  if (enforce) {
                    Iterator<Object> it = values.iterator();
                    Object v = it.next();
                    doc.setField(name, v);
                    String newName = rename(name);
                    doc.setField(newName, v);
                    while (it.hasNext()) {
                      doc.addField(newName, it.next());
                    }
                  }
                }
							}
						}
					}
				}
			}
		}

		return errors;
	}
	
	/**
	 * Builds a new list of strings for a renamed field. Dates use Solr format. Byte arrays, and a
	 * ByteBuffer's bytes from position to limit, become Base64. Object arrays go through
	 * Arrays.toString, and all else through toString.
	 */
	public static java.util.Collection<Object> stringifyValues(java.util.Collection<Object> values) {
		ArrayList<Object> res = new ArrayList<Object>(values.size());
		for (Object v : values) {
			if (v instanceof Date) {
				v = DateUtils.solrFormat((Date)v);
			} else if (v instanceof byte[]) {
				byte[] bytes = (byte[]) v;
				v = Base64.byteArrayToBase64(bytes, 0, bytes.length);
			} else if (v instanceof ByteBuffer) {
				ByteBuffer bytes = (ByteBuffer) v;
				v = Base64.byteArrayToBase64(bytes.array(), bytes.position(), bytes.limit()-bytes.position());
			} else if (v instanceof Object[]) {
				v = Arrays.toString((Object[]) v);
			} else {
				v = v.toString();
			}
			res.add(v);
		}
		return res;
	}
	
	
	final static private Pattern UNSAFE_PATTERN = Pattern.compile("[\\W&&[^\\.]]"); // non-word chars except '.'; keeps _
  /**
   * Serves both unsafe names and moved values: rename("price$") gives "attr_price__" and
   * rename("a.b") gives "attr_a.b_". The result is not checked against the schema.
   */
  public String rename(String field) {
    field = UNSAFE_PATTERN.matcher(field).replaceAll("_");
    return "attr_" + field + "_";
  }
}
