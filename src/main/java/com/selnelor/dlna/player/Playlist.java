/*
 * Holds one shared list of item strings with a cursor that wraps at both ends. getInstance lazily
 * creates the single instance, and setList copies the items and places the cursor. next and
 * previous move the cursor circularly and return the item there, and every read returns "" while
 * the list is unset or empty.
 */
package com.selnelor.dlna.player;

import java.util.ArrayList;
import java.util.List;

public class Playlist {
    private static Playlist instance = null;
    private List<String> items = null;
    private int index = 0;
    private int count = 0;

    protected String path = null;


    public static Playlist getInstance() {
        if (instance == null) {
            instance = new Playlist();
        }
        return instance;
    }

    public int getCount() {
        return this.count;
    }

    public int getIndex() {
        return this.index;
    }

    public String getCurrent() {
        if (this.items == null || this.items.size() == 0) {
            return "";
        }
        return this.items.get(this.index);
    }

    public String next() {
        if (this.items == null || this.items.size() == 0) {
            return "";
        }

        // Example with count 3: index 2 wraps to 0, and index 0 steps to 1.
        this.index = (this.index < (this.count - 1)) ? this.index + 1
                : 0;
        return this.items.get(this.index);
    }

    public String previous() {
        if (this.items == null || this.items.size() == 0) {
            return "";
        }

        // Example with count 3: index 0 becomes 3 - 1 = 2, and index 2 becomes 1.
        this.index = ((this.index > 0) ? this.index
                : this.count) - 1;

        return this.items.get(this.index);
    }

    public void setIndex(int index) {
        // Negative values are ignored; the upper bound is left to the caller.
        if (index >= 0) {
            this.index = index;
        }

    }

    public void setList(List<String> items, int index) {
        // Copying means later changes to the caller's list do not reach the playlist.
        this.items = new ArrayList<String>();

        for (String s: items) {
            this.items.add(s);
        }
        this.count = items.size();

        // The index is stored without range checking.
        this.index = index;
    }
}
