package com.ixsadex.connectors.anda;

import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.schema.ArrayType;
import com.ixsadex.apollo.pipeline.schema.BooleanType;
import com.ixsadex.apollo.pipeline.schema.IntegerType;
import com.ixsadex.apollo.pipeline.schema.NumberType;
import com.ixsadex.apollo.pipeline.schema.StringType;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.common.models.DataSource;
import com.ixsadex.common.models.DataSourceType;
import com.ixsadex.connectors.anda.type.FSAndaType;

import crawler.Crawler;
import crawler.common.ComponentInitException;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.PropertyException;
import crawler.common.config.PropertyUtil;
import crawler.common.config.annotations.Property;
import crawler.fetch.Fetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AndaType extends DataSourceType {

    private static final Logger LOG = LoggerFactory.getLogger(AndaType.class);

    /**
     * "f." marks properties defined on the fetcher class, and "f.fs." marks those defined on an FS
     * class. Data-source property keys use these prefixes, while the crawler reports base names.
     */
    public static final String FETCHER_PREFIX = "f.";
    public static final String FS_PREFIX = "fs.";
    public static final String FETCHER_FS_PREFIX = FETCHER_PREFIX + FS_PREFIX;

    public static final String CRAWLDB_TYPE_PROP = "crawlDBType";

    public enum CrawlDBType {
        /**
         * The string values are what is stored in the crawlDBType property and offered as its
         * allowed values.
         */
        ON_DISK("on-disk"), IN_MEMORY("in-memory");

        private final String type;

        CrawlDBType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private static final String GLOBAL_BASIC_GROUP = "Basics";
    private static final String[] GLOBAL_BASIC_PROPS = new String[] {
            "startLinks",
            "diagnosticMode",
            "restrictToTree",
            "depth",
            "maxItems",
            "includeExtensions",
            "includeRegexes",
            "excludeExtensions",
            "excludeRegexes",
            "chunkSize",
            "fetchThreads",
            "fetchDelayMS",
            "emitThreads",
            "delete",
            "deleteErrorsAfter",
            "enable_security_trimming"
    };

    private static final String GLOBAL_REFRESH_GROUP = "Refresh Policy";
    private static final String[] GLOBAL_REFRESH_PROPS = new String[] {
            "refreshAll",
            "refreshStartLinks",
            "refreshErrors",
            "refreshOlderThan",
            "refreshIDPrefixes",
            "refreshIDRegexes",
            "refreshScript"
    };

    private static final String GLOBAL_DEDUPE_GROUP = "Dedupe";
    private static final String[] GLOBAL_DEDUPE_PROPS = new String[] {
            "dedupe",
            "dedupeSaveSignature",
            "dedupeField",
            "dedupeScript"
    };

    private static final String GLOBAL_SPLITTER_GROUP = "Splitter";
    private static final String[] GLOBAL_SPLITTER_PROPS = new String[] {
            "splitCSV",
            "csvFormat",
            "csvWithHeader",
            "csvDelimeterOverride",
            "csvCommentOverride",
            "csvCharacterSetOverride",
            "splitArchives"
    };

    private static final String GLOBAL_ADVANCED_GROUP = "Other";
    private static final String[] GLOBAL_ADVANCED_PROPS = new String[] {
            "crawlDBType",
            "aliasExpiration",
            "rewriteLinkScript",
            "restrictToTreeAllowSubdomains",
            "restrictToTreeUseHostAndPath",
            "restrictToTreeIgnoredHostPrefixes",
            "legalURISchemes",
            "retryEmit",
            "reevaluateCrawlDBOnStart"
    };

    /**
     * The order of these groups sets the order of the global defaults and property names built
     * from them.
     */
    private static final String[][] ALL_GLOBAL_PROPS = new String[][] {
            GLOBAL_BASIC_PROPS,
            GLOBAL_REFRESH_PROPS,
            GLOBAL_DEDUPE_PROPS,
            GLOBAL_SPLITTER_PROPS,
            GLOBAL_ADVANCED_PROPS
    };

    protected AndaType(String category, String typeDescription) {
        super(category, typeDescription);
    }

    /**
     * @return The fetcher class to use with this CData instance, may not be null
     */
    public abstract Class<? extends Fetcher> getFetcherClass();

    /**
     * @return Property keys to include in config for this CData instance. These property keys should be defined in the
     * fetcher returned by getFetcherClass(), may not be null
     */
    public String[] getFetcherProperties() {
        // Defaults to no fetcher-specific properties; the global properties still apply.
        return new String[0];
    }

    /**
     * @return a mapping of any properties hard-coded to a static value. This will prevent properties with these keys
     * from being available to the user for configuration, may not be null
     */
    public Map<String, Object> getGlobalStaticProperties() {
        return Collections.emptyMap();
    }

    /**
     * @return a mapping of any properties that should be overriding with different default values. This will allow
     * globally-defined properties to be configured with a different default value, may not be null
     */
    public Map<String, Object> getGlobalOverriddenPropertyDefaults() {
        return Collections.emptyMap();
    }

    /**
     * Grouped fetcher properties
     *
     * @return fetcher property-keys, grouped into categories
     */
    public LinkedHashMap<String, String[]> getFetcherPropertyGroups() {
        // Returns a single group named "Fetcher". The anonymous subclass holds a reference to this
        // instance.
        return new LinkedHashMap<String, String[]>() {{
            put("Fetcher", getFetcherProperties());
        }};
    }

    /**
     * @return a mapping of any properties hard-coded to a static value. This will prevent properties with these keys
     * from being available to the user for configuration, may not be null. Make sure to use the same property-key names
     * as you would in the configuration (it will be prefixed accordingly).
     */
    public Map<String, Object> getFetcherStaticProperties() {
        return Collections.emptyMap();
    }

    /**
     * @return a mapping of any properties that should be overriding with different default values. This will allow
     * fetcher-defined properties to be configured with a different default value, may not be null. Make sure to use the
     * same property-key names as you would in the configuration (it will be prefixed accordingly)
     */
    public Map<String, Object> getFetcherOverriddenPropertyDefaults() {
        return Collections.emptyMap();
    }

    /**
     * @return Any initial additional mapping rules to add to the initial mapping configuration for this connector.
     * May not be null, represented as an array
     */
    public FieldMappingConfig.FieldMappingRule[] getAdditionalFieldMappingRules() {
        return new FieldMappingConfig.FieldMappingRule[0];
    }

    /**
     * @return All anda property-names (including global-level properties and the CData-defined fetcher
     * properties), prefixed with "f." as needed. May not be null
     */
    public final Collection<String> getAndaPropertyNames() {
        // Runs first so that a subclass returning null fails with a clear message rather than a
        // NullPointerException later.
        ensureNonNullReturnValues();

        // Order follows the group arrays, then the fetcher properties. Static properties are not
        // removed here.
        Collection<String> props = new ArrayList<>();

        for (String[] s : ALL_GLOBAL_PROPS) {
            for (String p : s) {
                props.add(p);
            }
        }

        for (String fp : getFetcherProperties()) {
            props.add(FETCHER_PREFIX + fp);
        }

        return props;
    }

    @Override
    public final FieldMappingConfig getInitialFieldMapping() {
        // Connector rules come before the subclass's additional rules, and both come before the
        // base rules. If the rule list is applied in order, earlier rules see each field first.
        ensureNonNullReturnValues();

        FieldMappingConfig initial = super.getInitialFieldMapping();

        List<FieldMappingConfig.FieldMappingRule> rules = new ArrayList<>();

        // Always add some rules for Anda-specific fields
        rules.add(new FieldMappingConfig.FieldMappingRule("charSet", "charSet_s", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("fetchedDate", "fetchedDate_dt", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("lastModified", "lastModified_dt", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("signature", "dedupeSignature_s", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("contentSignature", "signature_s", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("length", "length_l", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("mimeType", "mimeType_s", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("parent", "parent_s", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("owner", "owner_s", FieldMappingConfig.Operation.MOVE));
        rules.add(new FieldMappingConfig.FieldMappingRule("group", "group_s", FieldMappingConfig.Operation.MOVE));

        // Then add in any custom rules
        rules.addAll(Arrays.asList(getAdditionalFieldMappingRules()));

        // then finally the root rules
        rules.addAll(initial.getMappings());

        // The unmapped-field rule from the base mapping is kept as it is.
        return new FieldMappingConfig("Anda", rules, initial.getUnmapped());
    }

    @SuppressWarnings("unchecked")
    protected final void addConnectorSpecificSchema() {
        ensureNonNullReturnValues();

        try {
            StringType crawlDBType = StringType.create()
                    .withTitle("Crawl-database type")
                    .withDefaultValue(CrawlDBType.IN_MEMORY.getType())
                    .withAllowedValues(new String[] {CrawlDBType.IN_MEMORY.getType(), CrawlDBType.ON_DISK.getType()});

            schema.withProperty(CRAWLDB_TYPE_PROP, crawlDBType);

            // Setup fetcher and global property groups
            // Global can be retrieved from crawler class
            Map<String, Property> globalProps = PropertyUtil.getAllProperties(Crawler.class);
            // Global properties are added to the schema before any group refers to them.
            for (Map.Entry<String, Object> gpd : getGlobalPropertyDefaults().entrySet()) {
                addSchemaProperty(gpd.getKey(), globalProps.get(gpd.getKey()), gpd.getValue());
            }
            // Basics is added before the fetcher groups so it is listed first. The remaining
            // global groups go after the fetcher groups.
            addGlobalSchemaGroup(GLOBAL_BASIC_GROUP, GLOBAL_BASIC_PROPS);

            // Fetcher properties are retrieved via reflection on the fetcher class
            Map<String, Property> fetcherProps = PropertyUtil.getAllProperties(getFetcherClass());
            // Only FSAndaType subclasses can supply "f.fs." properties. Without an FS class,
            // fsProps stays empty.
            boolean hasFS = this instanceof FSAndaType;
            Map<String, Property> fsProps = Collections.emptyMap();
            if (hasFS) {
                fsProps = PropertyUtil.getAllProperties(((FSAndaType) this).getFSClass());
            }

            for (Map.Entry<String, Object> fpd : getFetcherPropertyDefaults().entrySet()) {
                // Fetcher properties are prefixed with "f." so strip that out when retrieving the base property
                String propKey = fpd.getKey();
                Object defaultValue = fpd.getValue();
                if (propKey.startsWith(FETCHER_FS_PREFIX)) {
                    //FS Properties are prefixed with "fs." so strip that out too when retrieving the base property
                    if (!hasFS) {
                        // An "f.fs." key with no FS class would otherwise fail later with no clear
                        // cause.
                        throw new RuntimeException("Encountered '" + FETCHER_FS_PREFIX + "'-prefixed properties without any FS");
                    }
                    // Keys like "f.fs.foo" are looked up as "foo" in the FS class's properties.
                    // replace() strips every occurrence, not just the prefix, so a base name that
                    // itself contains "f.fs." would be looked up wrongly.
                    addSchemaProperty(propKey, fsProps.get(propKey.replace(FETCHER_FS_PREFIX, "")), defaultValue);
                } else {
                    // Strips "f." to find the base property on the fetcher class, so "f.maxSize"
                    // is looked up as "maxSize". The check above must come first, because "f.fs."
                    // keys also start with "f.".
                    addSchemaProperty(propKey, fetcherProps.get(propKey.replace(FETCHER_PREFIX, "")), defaultValue);
                }
            }
            // Add the non-global groups if necessary
            for (Map.Entry<String, String[]> fpg : getFetcherPropertyGroups().entrySet()) {
                addFetcherSchemaGroup(fpg.getKey(), fpg.getValue());
            }

            // Then add all global-level groups after the fetcher groups
            addGlobalSchemaGroup(GLOBAL_REFRESH_GROUP, GLOBAL_REFRESH_PROPS);
            addGlobalSchemaGroup(GLOBAL_DEDUPE_GROUP, GLOBAL_DEDUPE_PROPS);
            addGlobalSchemaGroup(GLOBAL_SPLITTER_GROUP, GLOBAL_SPLITTER_PROPS);
            addGlobalSchemaGroup(GLOBAL_ADVANCED_GROUP, GLOBAL_ADVANCED_PROPS);
        } catch (PropertyException e) {
            // PropertyException is wrapped as a RuntimeException, so schema setup failures are
            // unchecked.
            throw new RuntimeException("Failed to retrieve configuration properties or property defaults", e);
        }
    }

    @Override
    public List<ValidationError> validate(DataSource ds) {
        List<ValidationError> errors = super.validate(ds);

        // If any of the structural validations failed, then we can't do any of the property specific validations
        // so just return early now
        if (!errors.isEmpty()) {
            return errors;
        }

        // Build the Anda config and validate all of its properties
        try {
            AndaUtils.initConfig(ds, this).validateAllConfig();
        } catch (CrawlConfigException ex1) {
            // Copied into a TreeMap so the errors come out in sorted property order, and so
            // entries can be removed while iterating.
            Map<String, String> errorMap = new TreeMap<>(ex1.getPropertyToMessageMap());
            Map<String, String> prefixedErrorMap = new HashMap<String, String>();
            Iterator<Map.Entry<String, String>> itr = errorMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, String> e = itr.next();
                String prop = e.getKey();
                String error = e.getValue();
                // The crawler reports errors by base property name, but the data source stores
                // fetcher and FS properties with the "f." or "f.fs." prefix. Each error is
                // re-keyed to the name the data source actually uses, so the error points at the
                // user's field. Names found under neither form keep their base key.
                if (!ds.getProperties().containsKey(prop)) {
                    if (ds.getProperties().containsKey(FETCHER_PREFIX + prop)) {
                        prefixedErrorMap.put(FETCHER_PREFIX + prop, error);
                        itr.remove();
                    } else if (ds.getProperties().containsKey(FETCHER_FS_PREFIX + prop)) {
                        prefixedErrorMap.put(FETCHER_FS_PREFIX + prop, error);
                        itr.remove();
                    }
                }
            }
            // Merged only after iteration ends, because adding to errorMap while its iterator is
            // live would fail.
            errorMap.putAll(prefixedErrorMap);
            for (Map.Entry<String, String> e : errorMap.entrySet()) {
                String prop = e.getKey();

                // The directory and credentials-file properties are exempt from this validation
                if (prop.equals("directory") || prop.equals("f.credentialsFile")) {
                    continue;
                }

                Object value = ds.getProperty(prop);
                String error = e.getValue();

                // Check if a root validation error that had a cause
                if (null != ex1.getCause()) {
                    errors.add(new ValidationError(prop, value, error, ex1.getCause()));
                    LOG.info("Validation error: {}", error, ex1.getCause());
                } else {
                    errors.add(new ValidationError(prop, value, error));
                }
            }
        } catch (ComponentInitException ex2) {
            // Initialization failures are not tied to one property, so they are reported under the
            // pseudo-property "validation".
            errors.add(new ValidationError("validation", "", "Configuration initialization error", ex2));
            LOG.info("Configuration initialization error", ex2);
        }

        return errors;
    }

    /**
     * Returns the global property defaults with prefixed property names.
     *
     * @return a map of global property defaults, with prefixed names, with the defaults from {@link
     * AndaType#getGlobalOverriddenPropertyDefaults()} applied
     * @throws PropertyException thrown when property defaults cannot be retrieved
     */
    private LinkedHashMap<String, Object> getGlobalPropertyDefaults() throws PropertyException {
        Map<String, Object> allGlobalPropDefaults = PropertyUtil.getAllPropertyDefaults(Crawler.class);

        // Collate only the used global property defaults together into an ordered map
        LinkedHashMap<String, Object> globalPropDefaults = new LinkedHashMap<>();
        for (String[] globalPropKeys : ALL_GLOBAL_PROPS) {
            for (String globalPropKey : globalPropKeys) {
                // crawlDBType is left out here because addConnectorSpecificSchema defines it
                // itself, with fixed allowed values. It still appears in the "Other" group through
                // GLOBAL_ADVANCED_PROPS.
                if (!globalPropKey.equals(CRAWLDB_TYPE_PROP)) {
                    // Keys missing from the Crawler's defaults map to null, which later makes them
                    // required.
                    globalPropDefaults.put(globalPropKey, allGlobalPropDefaults.get(globalPropKey));
                }
            }
        }

        // Global properties are not prefixed; their names match the Crawler's property names
        // directly.
        return (getPropertyDefaults("", globalPropDefaults, getGlobalStaticProperties(), getGlobalOverriddenPropertyDefaults()));
    }

    /**
     * Returns the fetcher property defaults with prefixed property names.
     *
     * @return a map of fetcher property defaults, with prefixed names, with the defaults from {@link
     * AndaType#getFetcherOverriddenPropertyDefaults()} applied
     * @throws PropertyException thrown when property defaults cannot be retrieved
     */
    private LinkedHashMap<String, Object> getFetcherPropertyDefaults() throws PropertyException {
        Map<String, Object> allFetcherPropDefaults = PropertyUtil.getAllPropertyDefaults(getFetcherClass());

        LinkedHashMap<String, Object> fetcherPropDefaults = new LinkedHashMap<>();
        // Only properties the subclass lists are exposed, in its order. A listed name with no
        // default on the fetcher becomes required.
        for (String propKey : getFetcherProperties()) {
            fetcherPropDefaults.put(propKey, allFetcherPropDefaults.get(propKey));
        }
        return(getPropertyDefaults(FETCHER_PREFIX, fetcherPropDefaults, getFetcherStaticProperties(), getFetcherOverriddenPropertyDefaults()));
    }

    /**
     * Returns map of property defaults, with prefixed names, where default values for existing entries have been
     * overridden with the default values from the specified map.
     *
     * @param prefix prefix to prepend to all property-name keys
     * @param propDefaults property defaults
     * @param staticProps names of properties that should not be included in the result set
     * @param overridenPropDefaults map of property names that have overriding default property values
     * @return properties defaults, keys prefixed and defaults overridden, as necessary
     */
    private static LinkedHashMap<String, Object> getPropertyDefaults(
            String prefix, LinkedHashMap<String, Object> propDefaults, Map<String, Object> staticProps,
            Map<String, Object> overridenPropDefaults) {
        LinkedHashMap<String, Object> prefixedPropDefaults = new LinkedHashMap<>(propDefaults.size());

        // build the list of property-defaults for the overall connector
        for (Map.Entry<String, Object> pdme : propDefaults.entrySet()) {
            String propKey = pdme.getKey();

            // skip any static properties
            if (staticProps.containsKey(propKey)) {
                continue;
            }

            // override property default if necessary
            prefixedPropDefaults.put(prefix + propKey,
                    overridenPropDefaults.containsKey(propKey) ? overridenPropDefaults.get(propKey) : pdme.getValue());
        }

        return prefixedPropDefaults;
    }

    /**
     * Add the specified prefixed property name and CData {@link Property} to the schema, transforming them as
     * necessary from property information defined in the {@link Property} class to a JSON Schema property suitable for
     * use with the connector, using the specified default value as the initial value.
     *
     * @param prefixedPropName name of property to add, prefixed as required
     * @param prop CData {@link Property} representing the property to be added
     * @param defaultValue default value to use for the property
     */
    private void addSchemaProperty(String prefixedPropName, Property prop, Object defaultValue) {
        // A property whose default is null is marked required in the schema. So any global or
        // fetcher property with no default in its Property class, and no override, must be filled
        // in by the user.
        boolean required = (null == defaultValue);

        // Setting a default value to "__EMPTY__" allows marking the property as required, while also declaring a
        // default. However, the null value should be used when setting the value
        if ("__EMPTY__" == defaultValue) {
            defaultValue = null;
        }

        // A null prop (a property name not defined on the class it was looked up in) throws
        // NullPointerException here. A default whose runtime type does not match the declared type
        // fails its cast below. INTEGER defaults must be Integer, LONG must be Long, and FLOAT
        // must be Double.
        switch (prop.type()) {
            case SECRET:
            case SCRIPT:
            case STRING:
                StringType st = StringType.create()
                        .withTitle(prop.title())
                        .withDefaultValue(defaultValue != null ? String.valueOf(defaultValue) : null)
                        .withDescription(prop.desc())
                        .withAllowedValues(prop.allowedValues());

                // Call out property for specialized handling, accordingly
                switch (prop.type()) {
                    case SECRET:
                        st.withHints(new String[]{"secret"});
                        break;
                    case SCRIPT:
                        st.withHints(new String[]{"code"});
                        // The second withHints call comes after the "code" hint; whether it
                        // replaces that hint or adds to it depends on StringType.
                        st.withHints(new String[]{"javascript"});
                        break;
                }

                schema.withProperty(prefixedPropName, st);
                break;
            case BOOLEAN:
                BooleanType bt = BooleanType.create()
                        .withTitle(prop.title())
                        .withDefaultValue((Boolean) defaultValue)
                        .withDescription(prop.desc());
                schema.withProperty(prefixedPropName, bt);
                break;
            case INTEGER:
                IntegerType it =
                        IntegerType.create()
                                .withTitle(prop.title())
                                .withDefaultValue(null != defaultValue ? ((Integer) defaultValue).longValue() : null)
                                .withDescription(prop.desc());
                schema.withProperty(prefixedPropName, it);
                break;
            case FLOAT:
                NumberType nt = NumberType.create()
                        .withTitle(prop.title())
                        .withDefaultValue((Double)defaultValue)
                        .withDescription(prop.desc());
                schema.withProperty(prefixedPropName, nt);
                break;
            case LONG:
                IntegerType lt = IntegerType.create()
                        .withTitle(prop.title())
                        .withDefaultValue((Long) defaultValue)
                        .withDescription(prop.desc());
                schema.withProperty(prefixedPropName, lt);
                break;
            case STRING_ARRAY:
                ArrayType at = ArrayType.createStringArray(StringType.create())
                        .withTitle(prop.title())
                        .withDefaultValue(null == defaultValue ? null : Arrays.asList((String[])defaultValue))
                        .withDescription(prop.desc());
                schema.withProperty(prefixedPropName, at);
                break;
        }

        // Property has been marked as required, so add it as such
        if (required) {
            // Called once per required property; this relies on withRequired adding to the
            // existing list.
            schema.withRequired(new String[] { prefixedPropName });
        }
    }

    private void addGlobalSchemaGroup(String groupName, String[] properties) {
        // Static global properties are dropped from the group, matching their removal from the
        // schema.
        addSchemaGroup(groupName, properties, "", getGlobalStaticProperties().keySet());
    }

    private void addFetcherSchemaGroup(String groupName, String[] properties) {
        addSchemaGroup(groupName, properties, FETCHER_PREFIX, getFetcherStaticProperties().keySet());
    }

    /**
     * Configure a group of properties
     *
     * @param groupName Name of the group, typically the category for the properties included
     * @param properties Properties of the group, may be null
     * @param prefix Prefix to apply to the properties
     * @param staticProps Set of property names that are static and should not be included in the group
     */
    private void addSchemaGroup(String groupName, String[] properties, String prefix, Set<String> staticProps) {
        // Null or empty property arrays are skipped without error, so subclasses may return empty
        // groups.
        if (null != groupName && null != properties && properties.length>0) {
            List<String> props = new ArrayList<>(Arrays.asList(properties));
            List<String> prefixedProps = new ArrayList<>(props.size());
            for (String prop : props) {
                // ignore any static properties
                if (!staticProps.contains(prop)) {
                    prefixedProps.add(prefix + prop);
                }
            }

            // Only add groups if there are properties set
            if (!prefixedProps.isEmpty()) {
                schema.withPropertyGroup(groupName, prefixedProps.toArray(new String[prefixedProps.size()]));
            }
        }
    }

    /**
     * Check the following:
     * <ul>
     *     <li>{@link AndaType#getFetcherClass()} must return a non-null value</li>
     *     <li>{@link AndaType#getFetcherProperties()} must return a non-null value</li>
     *     <li>{@link AndaType#getGlobalStaticProperties()} must return a non-null value</li>
     *     <li>{@link AndaType#getGlobalOverriddenPropertyDefaults()} must return a non-null value</li>
     *     <li>{@link AndaType#getFetcherPropertyGroups()} must return a non-null value</li>
     *     <li>{@link AndaType#getFetcherStaticProperties()} must return a non-null value</li>
     *     <li>{@link AndaType#getFetcherOverriddenPropertyDefaults()} must return a non-null value</li>
     *     <li>{@link AndaType#getAdditionalFieldMappingRules()} must return a non-null value</li>
     * </ul>
     */
    private void ensureNonNullReturnValues() {
        if (null == getFetcherClass()) {
            throw new RuntimeException("Null fetcher class");
        }
        if (null == getFetcherProperties()) {
            throw new RuntimeException("Null fetcher properties");
        }
        if (null == getGlobalStaticProperties()) {
            throw new RuntimeException("Null global static-properties");
        }
        if (null == getGlobalOverriddenPropertyDefaults()) {
            throw new RuntimeException("Null global overridden-property-defaults");
        }
        if (null == getFetcherPropertyGroups()) {
            throw new RuntimeException("Null fetcher property-groups");
        }
        if (null == getFetcherStaticProperties()) {
            throw new RuntimeException("Null fetcher static-properties");
        }
        if (null == getFetcherOverriddenPropertyDefaults()) {
            throw new RuntimeException("Null fetcher overridden-property-defaults");
        }
        if (null == getAdditionalFieldMappingRules()) {
            throw new RuntimeException("Null additional field-mapping-rules");
        }
    }
}
