/*
 * Both checks need the global feature switch on and the current build not matched by AuditManager;
 * the splash check uses the wider splash audit match.
 */
package app.audit;

import app.flags.FeatureSwitch;

public class AuditChecker {
    public static boolean isFeatureEnabled() {
        if (!FeatureSwitch.isEnabled()) {
            return false;
        }

        return !AuditManager.getInstance().isAuditVersion();
    }

    public static boolean isSplashEnabled() {
        if (!FeatureSwitch.isEnabled()) {
            return false;
        }

        return !AuditManager.getInstance().isSplashAuditVersion();
    }
}
