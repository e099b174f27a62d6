/*
 * Keeps an auction's entries in one list: a(Object) keeps bids sorted by CPM descending ahead of
 * every other entry, and a() copies the list into a new waterfall.
 */
package com.facebook.biddingkit.j;

import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall, an auction's result: bids ordered by CPM, highest first, then the other
 * entries, such as the failure strings, in the order they came.
 */
public class a {

  private final List<Object> entries = new ArrayList<>();

  /**
   * @return A new waterfall holding this one's entries.
   */
  public a a() {
    a copy = new a();
    copy.entries.addAll(entries);
    return copy;
  }

  /**
   * Inserts a bid before the first entry that is not a bid of at least its CPM; any other entry
   * goes at the end.
   */
  public void a(Object entry) {
    int index = 0;
    if (entry instanceof com.facebook.biddingkit.gen.a) {
      double cpm = ((com.facebook.biddingkit.gen.a) entry).c();
      // Passes over bids with an equal or higher CPM, so equal CPMs keep arrival order: into [300,
      // 100, "x"] a new 100 lands at index 2.
      while (index < entries.size() && entries.get(index) instanceof com.facebook.biddingkit.gen.a
          && ((com.facebook.biddingkit.gen.a) entries.get(index)).c() >= cpm) {
        index++;
      }
    } else {
      index = entries.size();
    }
    entries.add(index, entry);
  }

  /**
   * @return The entries in order.
   */
  public List<Object> b() {
    return entries;
  }

}
