/*
 * Serializable holder that groups a date string with three Digest references for that day, named
 * morning, noon and afternoon. Each getter returns whatever its setter stored, or null until set.
 */
package gr.fenvavik.models;

import gr.fenvavik.models.db.Digest;

public class DayDigests extends PaloModelOllieSerializable {

  private String date;
  private Digest morningDigest;
  private Digest noonDigest;
  private Digest afternoonDigest;

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public Digest getMorningDigest() {
    return morningDigest;
  }

  public void setMorningDigest(Digest morningDigest) {
    this.morningDigest = morningDigest;
  }

  public Digest getNoonDigest() {
    return noonDigest;
  }

  public void setNoonDigest(Digest noonDigest) {
    this.noonDigest = noonDigest;
  }

  public Digest getAfternoonDigest() {
    return afternoonDigest;
  }

  public void setAfternoonDigest(Digest afternoonDigest) {
    this.afternoonDigest = afternoonDigest;
  }
}
