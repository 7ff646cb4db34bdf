/*
 * Reports a feature flag; isEnabled returns true unconditionally.
 */
package app.flags;

public class FeatureSwitch {
   public static boolean isEnabled(){
      return true;
   }
}
