// Stand-in of the platform (kd.bos): a node of a tree (id, parent id, text, children), serialized as JSON.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String parentId;
    private final String id;
    private final String text;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public List<TreeNode> getChildren() { return children; }

    public void addChild(TreeNode child) {
        children.add(child);
    }
}
