/*
 * Returns a random UUID string, so IDs need no shared state.
 */
package com.facebook.biddingkit.i;

import java.util.UUID;

/**
 * Makes auction IDs.
 */
public class b {

  /**
   * @return A new unique auction ID.
   */
  public static String a() {
    return UUID.randomUUID().toString();
  }

}
