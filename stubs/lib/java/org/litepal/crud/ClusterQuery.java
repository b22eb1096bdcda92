/*
 * Stand-in for LitePal's query builder (org.litepal.crud), which no reachable registry serves.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String orderBy;

    ClusterQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.load(modelClass, orderBy);
    }
}
