/*
 * Builds tree nodes for the fields of an entity type that reference the chosen master data, and
 * can wrap them under one root. getEntityFieldNodes maps the master type code to an entity number.
 * It can add an id node, then collects matching header fields through getFieldNodes. When asked,
 * it also adds one node per entry whose item type has matching fields. buildBillTree attaches the
 * given nodes as children of a root whose id is the same ROOT constant that top-level nodes use as
 * their parent id.
 */
package kd.bd.master.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * 实体字段树：列出引用所选主数据（1 供应商，2 客户，3 物料）的字段，节点 id 为字段路径
 */
public class EntityTreeUtil {
	/**
	 * Serves as the parent id of top-level nodes and as the id of the root built by buildBillTree.
	 * The two must match for those nodes to belong under that root.
	 */
	private static final String ROOT = "root";

	public static EntityFieldTreeResult getEntityFieldNodes(String masterType, EntityFieldTreeOption option) {
		// Any code other than "1" or "2", null included, falls back to the material entity.
		String master = "1".equals(masterType) ? "bd_supplier" : "2".equals(masterType) ? "bd_customer" : "bd_material";
		List<TreeNode> nodes = new ArrayList<>();
		// The id node takes the plain name id with no prefix, and it comes before every field
		// node.
		if (option.isIncludeID()) {
			nodes.add(new TreeNode(ROOT, "id", "id"));
		}
		nodes.addAll(getFieldNodes(option.getEntityType(), ROOT, "", master));
		if (option.isReadEntryEntity()) {
			for (DynamicProperty p : option.getEntityType().getProperties()) {
				if (p instanceof EntryProp) {
					TreeNode entry = new TreeNode(ROOT, p.getName(), p.getName());
					// Entry field ids carry the entry name as a prefix. For example, entry
					// billentry with field templatematerial gives id billentry.templatematerial,
					// while the text stays templatematerial.
					for (TreeNode field : getFieldNodes(((EntryProp) p).getItemType(), p.getName(), p.getName() + ".", master)) {
						entry.addChild(field);
					}
					// Entries without a matching field are dropped, so the tree holds no empty
					// branches.
					if (!entry.getChildren().isEmpty()) {
						nodes.add(entry);
					}
				}
			}
		}
		return new EntityFieldTreeResult(nodes);
	}

	/**
	 * Returns nodes in the order the type lists its properties, each under the given parent id,
	 * with the bare property name as text.
	 */
	private static List<TreeNode> getFieldNodes(DynamicObjectType type, String parentId, String prefix, String master) {
		List<TreeNode> nodes = new ArrayList<>();
		for (DynamicProperty p : type.getProperties()) {
			// Only base data fields whose base entity number equals the master entity qualify;
			// other property kinds and other references are skipped.
			if (p instanceof BasedataProp && master.equals(((BasedataProp) p).getBaseEntityId())) {
				nodes.add(new TreeNode(parentId, prefix + p.getName(), p.getName()));
			}
		}
		return nodes;
	}

	public static TreeNode buildBillTree(List<TreeNode> nodes) {
		// The root has an empty parent id and text. Nodes are attached as given, without checking
		// their parent ids.
		TreeNode root = new TreeNode("", ROOT, "");
		for (TreeNode node : nodes) {
			root.addChild(node);
		}
		return root;
	}
}
