/*
 * Options for building an entity field tree: the main entity type to read, whether entry entities
 * are read and whether ID fields are included.
 */
package kd.bd.master.util;

import kd.bos.entity.MainEntityType;

/**
 * 实体字段树的构建选项
 */
public class EntityFieldTreeOption {
	private MainEntityType entityType;
	/**
	 * Both flags default to false until set.
	 */
	private boolean readEntryEntity;
	private boolean includeID;

	public MainEntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public boolean isReadEntryEntity() {
		return readEntryEntity;
	}

	public void setReadEntryEntity(boolean readEntryEntity) {
		this.readEntryEntity = readEntryEntity;
	}

	public boolean isIncludeID() {
		return includeID;
	}

	public void setIncludeID(boolean includeID) {
		this.includeID = includeID;
	}
}
