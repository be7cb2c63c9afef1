/*
 * Before generation, checks that the business organization may create the target entity. After
 * generation, writes that organization as the creating organization of each generated record.
 * bizOrgId arrives as a string and Long.valueOf parses it, so a non-numeric value throws
 * NumberFormatException.
 */
package kd.bd.master.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

/**
 * 系统生成物料业务信息：生成前校验业务组织，生成后写入创建组织
 */
public class GenerateMaterialBizInfoHelper {

	/**
	 * 业务组织须能创建目标业务信息，否则中止生成。
	 */
	public static void beforeGenerateChecking(String bizOrgId, String targetEntityNumber) {
		if (!MasterDataHelper.hasOrgPermission(Long.valueOf(bizOrgId), targetEntityNumber)) {
			// %1$s is filled with the target entity's display name in the current locale.
			throw new KDBizException(String.format(ResManager.loadKDString("组织无%1$s创建权限，请检查基础数据管控策略的控制规则是否配置正确。",
					"GenerateMaterialBizInfoHelper_0", "bd-master-formplugin", new Object[0]),
					EntityMetadataCache.getDataEntityType(targetEntityNumber).getDisplayName().getLocaleValue()));
		}
	}

	/**
	 * 业务组织不为 "0" 时，作为生成的业务信息的创建组织（createorg、showcreateorg）。
	 */
	public static void setTargetBillFields(ExtendedDataEntity[] targets, String bizOrgId, String targetEntityNumber) {
		if ("0".equals(bizOrgId)) {
			return;
		}
		for (ExtendedDataEntity target : targets) {
			target.getDataEntity().set("createorg", Long.valueOf(bizOrgId));
			// showcreateorg is read back from createorg after the set, so both hold the value the
			// entity stored.
			target.getDataEntity().set("showcreateorg", target.getDataEntity().get("createorg"));
		}
	}
}
