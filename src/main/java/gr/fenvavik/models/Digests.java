/*
 * Holds the digest list of the digests reply; the getter returns the list in the reply's order.
 */
package gr.fenvavik.models;

import gr.fenvavik.models.db.Digest;

import java.util.ArrayList;

/**
 * API response of the digests list, newest digest first.
 */
public class Digests extends PaloModelOllieSerializable {

  /**
   * Null when the reply had no digests key.
   */
  private ArrayList<Digest> digests;

  public ArrayList<Digest> getDigests() {
    return digests;
  }
}
