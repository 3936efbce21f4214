/*
 * Base for the app's models: an ollie Model that Java serialization can handle. The inherited id
 * is written after the default fields and read back in the same order.
 */
package gr.fenvavik.models;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ollie.Model;

public class PaloModelOllieSerializable extends Model implements Serializable {

  private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
    aInputStream.defaultReadObject();
    try {
      // A stream without a trailing id, or any read error, leaves id as it was instead of failing
      // the whole read.
      this.id = (Long) aInputStream.readObject();
    } catch (Exception ex) {
    }
  }

  private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
    aOutputStream.defaultWriteObject();
    aOutputStream.writeObject(this.id);
  }
}
