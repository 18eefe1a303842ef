/*
 * Guidance action bit flags, OR-combined into one int and tested singly with has.
 */
package net.obnevio.guidedairstrike.network;

public final class GuidanceActions {
   public static final int NONE = 0;
   public static final int ABORT = 1;
   public static final int DETONATE = 2;

   private GuidanceActions() {
   }

   /**
    * Because NONE is zero, has(actions, NONE) is always false; ABORT|DETONATE (3) matches both.
    */
   public static boolean has(int actions, int flag) {
      return (actions & flag) != 0;
   }
}
