/*
 * Edit form for group standards that reads a creating organization cached by the parent page under
 * "createOrg". New and copied data get createorg filled from that value, and new data also has the
 * field locked. On loaded data, saving and the number, name and description fields are disabled
 * when the record is preset or belongs to a different organization than the cached one. Without a
 * parent page or a cached value, nothing is set or locked.
 */
package kd.bd.master;

import java.util.EventObject;

import kd.bd.master.util.GroupStandardUtils;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * 分类标准管理--新增、修改界面
 */
public class GroupStandardEditPlugin extends AbstractBasePlugIn {

	/**
	 * 分类标准属性
	 */
	public static final String PROP_STANDARD = "standard";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		String createOrg = null;
		// The parent view is fetched without plugins, and only its page cache is read.
		final IFormView parentView = this
				.getView()
				.getViewNoPlugin(
						this.getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {
			final IPageCache pageCache = parentView
					.getService(IPageCache.class);
			createOrg = pageCache.get("createOrg");
		}
		if (createOrg != null) {
			this.getModel().setValue("createorg", createOrg);
			this.getView().setEnable(Boolean.FALSE, new String[] { "createorg" });
		}
	}

	@Override
	public void afterLoadData(final EventObject e) {
		//父页面缓存的创建组织
		String createOrg = null;
		//获取父页面视图（ IFormView ）对象，getViewNoPlugin 
        final IFormView parentView = this
                .getView()
                .getViewNoPlugin(
                        this.getView().getFormShowParameter().getParentPageId());
        if (parentView != null) {
            final IPageCache pageCache = parentView
                    .getService(IPageCache.class);
            createOrg = pageCache.get("createOrg");
        }
        // Continues only when the parent cached a non-blank organization.
        if (!StringUtils.isBlank(createOrg) && null != createOrg) {
        	//获取创建组织值
            Object createorg = this.getModel().getValue("createorg");
            Long createorgId = GroupStandardUtils.getDataByType(createorg);
            // Stops if the record's own createorg resolves to nothing.
            if (StringUtils.isBlank(createorgId)) {
                return;
            }
            boolean isPreset = this.getModel().getDataEntity().getBoolean("ispreset");
            // Compares the two values as strings: cached "100" matches createorgId 100, so the
            // record stays editable unless it is preset.
            if (isPreset || !createOrg.equals(createorgId.toString())) {
                this.getView().setEnable(Boolean.FALSE, new String[] { "button_save",
                        "number", "name", "description"});
            }
        }
	}
	@Override
	public void afterCopyData(final EventObject e) {
		super.afterCopyData(e);

		String createOrg = null;
		final IFormView parentView = this
				.getView()
				.getViewNoPlugin(
						this.getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {
			final IPageCache pageCache = parentView
					.getService(IPageCache.class);
			createOrg = pageCache.get("createOrg");
		}
		if (createOrg != null) {
			this.getModel().setValue("createorg", createOrg);
		}
		// Clears the changed flag so that the createorg value written during the copy does not
		// count as an unsaved user edit.
		this.getModel().setDataChanged(false);
	}
}
