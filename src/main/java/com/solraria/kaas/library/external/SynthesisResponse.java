/*
 * Maps each item to its list of readings in a LinkedHashMap, so iteration follows the order in
 * which items were first added.
 */
package com.solraria.kaas.library.external;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values the vehicle returned, per item.
 */
public class SynthesisResponse {

    private final Map<Item, List<SynthesisObject>> synthesisResponseItems = new LinkedHashMap<>();

    public SynthesisResponse() {
    }

    public void addItem(Item item, List<SynthesisObject> values) {
        // Adding an item equal to one already present replaces its list but keeps the item's
        // original position in the iteration order.
        synthesisResponseItems.put(item, values);
    }

    public Map<Item, List<SynthesisObject>> getSynthesisResponseItems() {
        return synthesisResponseItems;
    }

    @Override
    public String toString() {
        return "SynthesisResponse" + synthesisResponseItems;
    }
}
