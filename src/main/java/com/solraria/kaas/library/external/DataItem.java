package com.solraria.kaas.library.external;

import java.util.Arrays;

/**
 * A group of vehicle data items to read together; each entry names the item and the length of
 * its value in the vehicle's reply.
 */
public class DataItem {

    public final Entry[] dataItems;

    public DataItem(Entry... dataItems) {
        this.dataItems = dataItems;
    }

    @Override
    public String toString() {
        return "DataItem" + Arrays.toString(dataItems);
    }

    public static final class Entry {
        public final Item key;
        public final int length;

        public Entry(Item key, int length) {
            this.key = key;
            this.length = length;
        }

        @Override
        public String toString() {
            return key + "(" + length + ")";
        }
    }
}
