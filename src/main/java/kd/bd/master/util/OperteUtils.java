/*
 * Maps a permission item id to a localized operation label, and falls back to the id itself for
 * items it does not list.
 */
package kd.bd.master.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 权限项对应的操作名称
 */
public class OperteUtils {

	public static String getOperteName(String permItemId) {
		// A null id makes this string switch throw NullPointerException.
		switch (permItemId) {
		case "47156aff000000ac":
			// Each label is loaded from the bd-master-formplugin resources under its own key, with
			// the Chinese text as the default.
			return ResManager.loadKDString("新增", "OperteUtils_0", "bd-master-formplugin", new Object[0]);
		case "4715a0df000000ac":
			return ResManager.loadKDString("修改", "OperteUtils_1", "bd-master-formplugin", new Object[0]);
		case "47162f66000000ac":
			return ResManager.loadKDString("审核", "OperteUtils_2", "bd-master-formplugin", new Object[0]);
		case "804f6478000000ac":
			return ResManager.loadKDString("提交", "OperteUtils_3", "bd-master-formplugin", new Object[0]);
		case "4715e1f1000000ac":
			return ResManager.loadKDString("删除", "OperteUtils_4", "bd-master-formplugin", new Object[0]);
		case "47160c2b000000ac":
			return ResManager.loadKDString("禁用", "OperteUtils_5", "bd-master-formplugin", new Object[0]);
		case "4730fc5d000000ac":
			return ResManager.loadKDString("启用", "OperteUtils_6", "bd-master-formplugin", new Object[0]);
		case "4730fc9f000004ae":
			return ResManager.loadKDString("引出", "OperteUtils_7", "bd-master-formplugin", new Object[0]);
		case "4730fc9f000003ae":
			return ResManager.loadKDString("引入", "OperteUtils_8", "bd-master-formplugin", new Object[0]);
		// Unknown ids come back unchanged rather than as null or an empty string.
		default:
			return permItemId;
		}
	}
}
