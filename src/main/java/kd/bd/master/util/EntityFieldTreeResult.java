/*
 * Holds the top-level tree nodes as given; getNodes returns the same list reference, not a copy.
 */
package kd.bd.master.util;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

/**
 * 实体字段树的顶层节点（分录节点下挂分录字段）
 */
public class EntityFieldTreeResult {
	private final List<TreeNode> nodes;

	public EntityFieldTreeResult(List<TreeNode> nodes) {
		this.nodes = nodes;
	}

	public List<TreeNode> getNodes() {
		return nodes;
	}
}
