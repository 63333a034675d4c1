/*
 * Mutable holder of two public strings, both initialized to empty rather than null.
 */
package app.model;

public final class StringPair {
   public String first;
   public String second;

   public StringPair() {
      this.first = "";
      this.second = "";
   }
}
