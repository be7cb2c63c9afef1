// Stand-in of the platform (kd.bos): the host entry: opens forms, resets all state, runs conversions; user actions are on FormView.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bd.service.BaseDataCommonService;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.FormMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/*
 * Host API (FormView v = Host.open(p); p a FormShowParameter, BillShowParameter.setPkId(pk) opens a stored record):
 *  Host.open(p)                     opens the form file of p.getFormId(): plug-ins, initialize .. afterBindData
 *  Host.reset()                     empties store, pages, context, grants, caches, DB
 *  Host.push(args, tgt, opt, src, plugins..)  conversion: targets copy same-named fields; initVariable,
 *                                   beforeGetSourceData, afterConvert
 *  v.clickItem(item[, op])          toolbar item: beforeItemClick (may cancel), itemClick, then its listed operation
 *  v.click(key)                     button/control: its listed operation, then click listeners
 *  v.invokeOperation(op)            beforeDoOperation (may cancel), plain operation ("new": a new record in the page;
 *                                   "saveandnew": save, then a new record), afterDoOperation; getLastOperation()
 *  v.selectTab(page)                tabSelected to the listeners of the Tab holding the page
 *  v.entryHyperLink(entry, row, f)  focuses the row, hyperLinkClick
 *  v.listHyperLink(pk, f)           billListHyperLinkClick (may cancel), then opens the record's form
 *  v.f7(field) / v.f7Pick(field, pk)  F7 picker: beforeF7Select, controller filter, offered records / set the pick
 *  v.filterF7(field, refEntity)     list-filter F7: BeforeFilterF7SelectEvent to the filter listeners
 *  v.changeFilter(field, value)     filterChanged to the list plug-ins
 *  v.closeConfirm(callBackId)       confirmCallBack
 *  v.selectRows(pks..) / v.selectEntryRows(entry, rows..)  list / entry row selection
 *  v.importData(rows)               initImportData; the event keeps the cancel messages
 *  v.export()                       afterQueryOfExport over the listed entity's records; the values written
 *  v.confirmSetting()               function parameter: checkSetting then getSetting (funcId = custom param "funcId")
 *  v.deliver(shownParam, data)      return data of a formless child (e.g. a picker) to its close callback
 *  v.close()                        closes (unsaved changes it checks: a confirm, stays open); a child that
 *                                   returned data calls its parent's closedCallBack
 *  Readable: getTips/getSuccesses/getErrors/getConfirms, isVisible(key), isEnabled(key), isEnabled(row, key),
 *            getShownForms, getLastF7, getReturnData, isClosed, getPlugins, getModel, getService(IPageCache.class)
 */
public final class Host {
    private Host() { }

    public static FormView open(FormShowParameter p) {
        FormMetadata meta = FormMetadata.get(p.getFormId());
        if (meta == null) {
            throw new IllegalArgumentException("no form file for " + p.getFormId());
        }
        return new FormView(p, meta).start();
    }

    public static void reset() {
        FormView.PAGES.clear();
        BusinessDataServiceHelper.reset();
        RequestContext.reset();
        PermissionServiceHelper.reset();
        BaseDataCommonService.reset();
        CacheFactory.reset();
        DB.reset();
    }

    /** Pushes source records to new (unsaved) records of the target entity through the conversion plug-ins. */
    public static DynamicObject[] push(PushArgs args, String targetEntity, OperateOption option, List<DynamicObject> sources, String... pluginClasses) {
        MainEntityType tgt = EntityMetadataCache.getDataEntityType(targetEntity);
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (String cls : pluginClasses) {
            AbstractConvertPlugIn p = (AbstractConvertPlugIn) newInstance(cls);
            p.setContext(tgt, option);
            plugins.add(p);
        }
        InitVariableEventArgs init = new InitVariableEventArgs(args);
        plugins.forEach(p -> p.initVariable(init));
        BeforeGetSourceDataEventArgs before = new BeforeGetSourceDataEventArgs();
        plugins.forEach(p -> p.beforeGetSourceData(before));
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        DynamicObject[] targets = new DynamicObject[sources.size()];
        for (int i = 0; i < targets.length; i++) {
            DynamicObject src = sources.get(i);
            targets[i] = new DynamicObject(tgt);
            List<DynamicProperty> props = tgt.getProperties().isEmpty() ? src.getDataEntityType().getProperties() : tgt.getProperties();
            for (DynamicProperty p : props) {
                if (!"id".equals(p.getName()) && src.containsProperty(p.getName())) {
                    targets[i].set(p.getName(), src.get(p.getName()));
                }
            }
            set.add(targetEntity, new ExtendedDataEntity(targets[i]));
        }
        AfterConvertEventArgs after = new AfterConvertEventArgs(set);
        plugins.forEach(p -> p.afterConvert(after));
        return targets;
    }

    static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
