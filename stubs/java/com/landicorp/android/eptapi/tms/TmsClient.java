// Stand-in for the Landi terminal management (TMS) client that the EPT SDK copy under
// src/main/java names (no registry serves it): the versions of the installed system modules.
// No TMS runs here, so no module has a known version.
package com.landicorp.android.eptapi.tms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmsClient {
    public Map<String, String> getModuleVersions(String directory, List<String> modules) {
        return new HashMap<String, String>();
    }
}
