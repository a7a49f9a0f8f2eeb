package com.ixsadex.apollo.aggregation;

/**
 * Receives the results an aggregation emits and makes the empty result objects it fills.
 */
public abstract class AggregationCollector {

    protected final AggregationContext context;

    public AggregationCollector(AggregationContext context) {
        this.context = context;
    }

    /**
     * Counts the result as output of the context, then hands it on.
     */
    public void emit(String key, Aggregatable result) throws Exception {
        if (context != null) {
            context.incrementCounter(AggregationContext.OUTPUT_COUNT);
        }
        doEmit(key, result);
    }

    protected abstract void doEmit(String key, Aggregatable result) throws Exception;

    public abstract Aggregatable newInstance();

    /**
     * Called once after the last result was emitted.
     */
    public abstract void finish() throws Exception;
}
