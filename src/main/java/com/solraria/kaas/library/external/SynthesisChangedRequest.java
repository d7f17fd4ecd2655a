/*
 * Collects subscription options in an Android SparseArray, keyed by each item's value cast to int.
 */
package com.solraria.kaas.library.external;

import android.util.SparseArray;

/**
 * The items to subscribe to, by item id, each with its options.
 */
public class SynthesisChangedRequest {

    private final SparseArray<SynthesisChangedOptions> itemSynthesisChanged = new SparseArray<>();

    public SynthesisChangedRequest() {
    }

    public void addItem(Item item, SynthesisChangedOptions options) {
        // SparseArray.put replaces any options already stored under the same key, so adding the
        // same item twice keeps only the last options.
        itemSynthesisChanged.put((int) item.getValue(), options);
    }

    public SparseArray<SynthesisChangedOptions> getItemSynthesisChanged() {
        return itemSynthesisChanged;
    }

    @Override
    public String toString() {
        return "SynthesisChangedRequest" + itemSynthesisChanged;
    }
}
