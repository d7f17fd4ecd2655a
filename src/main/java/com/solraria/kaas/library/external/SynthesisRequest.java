/*
 * Ordered list of item ids to read; duplicates are kept, and getItemList returns the live list, so
 * changes made through it change the request.
 */
package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the vehicle data items to read.
 */
public class SynthesisRequest {

    private final List<Long> itemList = new ArrayList<>();

    public SynthesisRequest() {
    }

    public List<Long> getItemList() {
        return itemList;
    }

    public void addItem(long id) {
        itemList.add(id);
    }

    @Override
    public String toString() {
        return "SynthesisRequest" + itemList;
    }
}
