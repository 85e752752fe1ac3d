/*
 * A mutable data holder. Both constructors start values as a new three-element short array;
 * of(text) also sets text.
 */
package unnamed;

public final class Record {

  public String text;
  public byte type;
  public byte flags;
  public short width;
  public short height;
  public short values[];
  public short count;

  private Record(final String text) {
    values = new short[3];
    this.text = text;
  }

  public Record() {
    values = new short[3];
  }

  public static Record of(final String text) {
    return new Record(text);
  }
}
