/*
 * Read side of the dependency registry. The registry constant is the DependencyRegistry singleton
 * that DependencyChecker loads and queries.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.List;
import java.util.Set;

public interface DependencyReader {
	
	public static DependencyReader registry = DependencyRegistry.getInstance();

	/**
	 * 载入依赖信息文件 （XML）
	 */
	public void load(String resourceName) throws Exception;
	
	/**
	 * 返回依赖节点
	 */
	public List<DependencyNode> getNodes();
	
	/**
	 * 返回所有涉及到的其他模块名称
	 */
	public Set<String> getModuleNames();

}
