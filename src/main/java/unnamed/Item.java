package unnamed;

/**
 * One entry of the folder browser. type indexes FileBrowserScreen's icons: 0 bundled songs, 1
 * memory card, 2 folder, 3 MP3, 4 MIDI, 5 and 6 AAC. Types up to 2 can be opened and marked.
 */
public final class Item {
   public int type;
   public boolean marked;
   public String label;
   public String path;

   public Item(int type, String label, String path, boolean marked) {
      this.type = type;
      this.label = label;
      this.path = path;
      this.marked = marked;
   }
}
