/*
 * Keeps a parsed list of audit entries and reports whether this app's version code and channel
 * match one. The entries are read from saved preferences when the singleton is first created.
 * update replaces them and saves the new JSON. isSplashAuditVersion is true whenever
 * isAuditVersion is true, and also checks each entry's splash channel list.
 */
package app.audit;

import android.text.TextUtils;

import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.ClearVersion;
import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.PackageUtils;
import com.melladex.puzzle.utils.SaveUtils;

import java.util.List;

public class AuditManager {

    /**
     * Created lazily by getInstance with a double-checked lock.
     */
    public static AuditManager instance = null;

    public ClearVersion clearVersion;

    public AuditManager() {
        ClearVersion version = GsonUtils.fromJson(SaveUtils.getString("audit_info", ""), ClearVersion.class);
        // A failed parse falls back to a default ClearVersion, so clearVersion is non-null after
        // construction.
        clearVersion = version == null ? new ClearVersion() : version;
    }

    public static AuditManager getInstance() {
        if (instance == null) {
            synchronized (AuditManager.class) {
                if (instance == null) {
                    instance = new AuditManager();
                }
            }
        }

        return instance;
    }

    /**
     * Missing data counts as an audit build, so the gated features stay off until an entry list
     * exists. Example: with version code 12 on channel X, an entry whose version is 12 and which
     * contains X returns true.
     */
    public boolean isAuditVersion() {
        if (clearVersion == null) {
            return true;
        }

        int versionCode = PackageUtils.getVersionCode(BaseApplication.appContext);
        String channel = PackageUtils.getChannel(BaseApplication.appContext);
        List<ClearVersion.Audit> audit = clearVersion.getAudit();
        if (audit == null) {
            return true;
        }
        for (ClearVersion.Audit item: audit) {
            if (item.contains(channel) && item.getVersion() == versionCode) {
                return true;
            }
        }

        return false;
    }

    public boolean isSplashAuditVersion() {
        // Any build matched by the normal audit check is also treated as a splash audit build.
        // Only unmatched builds are checked against splashContains.
        if (isAuditVersion()) {
            return true;
        }

        int versionCode = PackageUtils.getVersionCode(BaseApplication.appContext);
        String channel = PackageUtils.getChannel(BaseApplication.appContext);
        List<ClearVersion.Audit> audit = clearVersion.getAudit();
        if (audit == null) {
            return true;
        }
        for (ClearVersion.Audit item: audit) {
            if (item.splashContains(channel) && item.getVersion() == versionCode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Empty or unparseable JSON leaves both the in-memory entries and the saved copy unchanged.
     * Only a successful parse is saved and used at the next start.
     */
    public void update(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }

        ClearVersion version = GsonUtils.fromJson(json, ClearVersion.class);
        if (version == null) {
            return;
        }

        clearVersion = version;
        SaveUtils.putString("audit_info", json);
    }
}
