/*
 * Works out which system modules need updating for this API. init loads the bundled dependency XML
 * into the shared registry and fetches reported module versions through a TmsClient. findUpdates
 * then compares each reported version with the highest version any class or method requires. The
 * single shared instance keeps reported versions in latestVersions, which loadVersions adds to
 * without clearing.
 */
package com.landicorp.android.eptapi.dependence;

import android.content.Context;

import com.landicorp.android.eptapi.tms.TmsClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DependencyChecker {

	private static DependencyChecker instance = new DependencyChecker();
	
	private Context context;
	
	private Comparator<String> comparator;
	
	/**
	 * Maps a module name to the version the TmsClient reported for it under the EPT_System path.
	 */
	private Map<String, String> latestVersions;
	
	private DependencyChecker() {
		comparator = new VersionComparator();
		latestVersions = new HashMap<String, String>();
	}

	public static DependencyChecker getInstance() {
		return instance;
	}
	
	/**
	 * This must run before findUpdates. A load failure propagates, and loadVersions is then
	 * skipped.
	 */
	public void init(Context context) throws Exception {
		this.context = context;
		DependencyReader.registry.load("eptand-api-dependence.xml");
		loadVersions();
	}
	
	public void loadVersions() {
		List<String> modules = new ArrayList<String>();
		Set<String> set = DependencyReader.registry.getModuleNames();
		for (String module : set) {
			modules.add(module);
		}
		TmsClient client = new TmsClient();
		latestVersions.putAll(client.getModuleVersions("/EPT_System/",modules));
	}
	
	/**
	 * First reduces all nodes to the highest required version per module. It then reports a module
	 * when its reported version is lower than that, or when it has no reported version. Returns
	 * null, not an empty list, when no node names any module.
	 */
	public List<UpdateInfo> findUpdates() {
		List<DependencyNode> nodes = DependencyReader.registry.getNodes();
		Map<String, String> versions = new HashMap<String, String>();
		for (DependencyNode node : nodes) {
			Map<String, String> dependents = node.getDependents();
			for (String module : dependents.keySet()) {
				String version = dependents.get(module);
				if (versions.containsKey(module)) {
					String prev = versions.get(module);
					int r = comparator.compare(prev, version);
					if (r < 0) {
						versions.put(module, version);
					}
				} else {
					versions.put(module, version);
				}
			}
		}
		if (versions.isEmpty()) {
			return null;
		}
		List<UpdateInfo> updates = new ArrayList<UpdateInfo>();
		for (String module : versions.keySet()) {
			if (latestVersions.containsKey(module)) {
				String systemVersion = latestVersions.get(module);
				String api = versions.get(module);
				int r = comparator.compare(systemVersion, api);
				if (r < 0) {
					UpdateInfo info = new UpdateInfo();
					info.setModule(module);
					info.setSystemVersion(systemVersion);
					info.setUpdateTo(api);
					updates.add(info);
				}
			} else {
				// A module with no reported version is listed with an empty system version.
				UpdateInfo info = new UpdateInfo();
				info.setModule(module);
				info.setSystemVersion("");
				info.setUpdateTo(versions.get(module));
				updates.add(info);
			}
		}
		return updates;
	}

	private class VersionComparator implements Comparator {
		
		public int compareVersions(String l, String r) {
	        if (l == null && r == null) {
	            return 0;
	        }
	        if (l == null) {
	            return -1;
	        }
	        if (r == null) {
	            return 1;
	        }
	        // Splits on runs of non-alphanumeric characters, so "1.10-b" gives 1, 10, b. Against
	        // "1.9", the second parts compare 10 with 9 and the first version is greater.
	        String[] lParts = l.split("[^a-zA-Z0-9]+");
	        String[] rParts = r.split("[^a-zA-Z0-9]+");
	        for (int i = 0, count = Math.min(lParts.length, rParts.length); i <= count; i++) {
	            // The version that runs out of parts first is smaller, so "1.2" sorts before
	            // "1.2.0". Because the loop runs to count inclusive, i does reach the shorter
	            // length.
	            if (i == lParts.length) {
	                return i == rParts.length ? 0 : -1;
	            }
	            if (i == rParts.length) {
	                return 1;
	            }

	            // non-numeric parts sort after numeric ones
	            int lNumber = Integer.MAX_VALUE;
	            try {
	                lNumber = Integer.parseInt(lParts[i]);
	            } catch (Exception e) { }

	            int rNumber = Integer.MAX_VALUE;
	            try {
	                rNumber = Integer.parseInt(rParts[i]);
	            } catch (Exception e) { }

	            if (lNumber != rNumber) {
	                return lNumber - rNumber;
	            }

	            // Equal numbers such as 01 and 1 still differ as text. Two non-numeric parts both
	            // parse as MAX_VALUE, so text order decides between them.
	            int result = lParts[i].compareTo(rParts[i]);
	            if (result != 0) {
	                return result;
	            }
	        }
	        return 0;
	    }

		@Override
		public int compare(Object o1, Object o2) {
			String l = (String)o1;
			String r = (String)o2;
			return compareVersions(l, r);
		}

	}

}
