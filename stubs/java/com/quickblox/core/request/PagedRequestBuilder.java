/*
 * Stand-in for the QuickBlox Android SDK (not served, written from its callers):
 * paging (skip, limit), filter rules and sort order of a list request, read by the performers.
 */
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PagedRequestBuilder {
    private int skip;
    private int limit = 100;
    protected final Map<String, List<Object>> rules = new HashMap<>();
    protected String sortDesc;

    public PagedRequestBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public PagedRequestBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The values a field must be one of, or null without such a rule. */
    public List<Object> getRule(String field) {
        return rules.get(field);
    }

    public String getSortDesc() {
        return sortDesc;
    }

    /** The page of items that skip and limit select. */
    public <T> ArrayList<T> page(List<T> items) {
        int from = Math.min(skip, items.size());
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + limit)));
    }
}
