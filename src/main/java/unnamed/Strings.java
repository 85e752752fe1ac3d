package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The string table. It loads itself from the UTF-8 resource /strings.txt when the class is first
 * used, so static initialisers of other classes may read it before the MIDlet exists. Line N
 * (counting from 0) holds entry N; inside a line "\n" stands for a newline and "\\" for a
 * backslash. Entries may hold the placeholders {0}, {1} and so on.
 */
public final class Strings {
   private static String[] table;

   static {
      Vector lines = new Vector();
      try {
         InputStream in = Strings.class.getResourceAsStream("/strings.txt");
         InputStreamReader reader = new InputStreamReader(in, "UTF-8");
         StringBuffer line = new StringBuffer();
         int c;
         while ((c = reader.read()) != -1) {
            if (c == '\n') {
               lines.addElement(line.toString());
               line.setLength(0);
            } else if (c == '\\') {
               c = reader.read();
               line.append(c == 'n' ? '\n' : (char) c);
            } else if (c != '\r') {
               line.append((char) c);
            }
         }
         if (line.length() > 0) {
            lines.addElement(line.toString());
         }
         reader.close();
      } catch (IOException e) {
      }
      table = new String[lines.size()];
      lines.copyInto(table);
   }

   private Strings() {
   }

   /**
    * Returns entry id as written, placeholders included.
    */
   public static String get(int id) {
      return table[id];
   }

   /**
    * Returns entry id with {0} replaced by args[0], {1} by args[1] and so on. Without args the
    * raw text is returned.
    */
   public static String get(int id, String[] args) {
      String text = table[id];
      if (args != null) {
         for (int i = 0; i < args.length; i++) {
            text = replace(text, "{" + i + "}", args[i]);
         }
      }
      return text;
   }

   /**
    * Replaces every occurrence of token in src with the given text.
    */
   public static String replace(String src, String token, String with) {
      StringBuffer result = new StringBuffer();
      int start = 0;
      int found;
      while ((found = src.indexOf(token, start)) != -1) {
         result.append(src.substring(start, found)).append(with);
         start = found + token.length();
      }
      return result.append(src.substring(start)).toString();
   }
}
