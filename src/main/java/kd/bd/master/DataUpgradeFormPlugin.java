/*
 * Fills in the simple pinyin (first-letter spelling of the name) for customers, suppliers or
 * materials, depending on which toolbar button is clicked. Only records whose simplepinyin is a
 * single space are loaded. Each record with a non-blank name gets HZPinyin.getFirstSpell of that
 * name, and all values are written in one JDBC batch update keyed by fid. A success notice is
 * shown whether or not any row was updated.
 */
package kd.bd.master;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.HZPinyin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataUpgradeFormPlugin extends AbstractFormPlugin {

    private static final String BAR_BD_CUSTOMER = "bar_bd_customer";
    private static final String BAR_BD_SUPPLIER = "bar_bd_supplier";
    private static final String BAR_BD_MATERIAL = "bar_bd_material";

    public static final String PROP_NAME = "name";

    public static final String PROP_ID = "id";

    public static final String SIMPLE_PINYIN = "simplepinyin";

    @Override
    public void initialize() {
        super.initialize();
        // Registers the toolbar so its buttons reach itemClick.
        this.addItemClickListeners(new String[] { "toolbarap" });
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);

        final String itemkey = evt.getItemKey();
        // The key is lowercased with a fixed English locale so it matches the lowercase constants
        // however the key is cased; other keys do nothing.
        switch (itemkey.toLowerCase(Locale.ENGLISH)) {
            case BAR_BD_CUSTOMER:
                this.upgradeDataSimplePinYin("bd_customer");
                break;
            case BAR_BD_SUPPLIER:
                this.upgradeDataSimplePinYin("bd_supplier");
                break;
            case BAR_BD_MATERIAL:
                this.upgradeDataSimplePinYin("bd_material");
                break;

            default:
                break;
        }
    }

    private void upgradeDataSimplePinYin(final String entityNumber) {
        // Loads only id, name and simplepinyin, and only records whose stored pinyin equals one
        // space.
        DynamicObject[] loads = BusinessDataServiceHelper.load(entityNumber, "id,name,simplepinyin", new QFilter[] {new QFilter(SIMPLE_PINYIN, "=", " ")});
        if (loads != null && loads.length > 0) {
            List<Object[]> sqlparams = new ArrayList<>();
            String dataTableUseName = "";
            for (DynamicObject dynamicObject : loads) {
                // All loaded records belong to the same entity, so the table name is taken once,
                // from the first record's entity type alias.
                if (StringUtils.isBlank(dataTableUseName)) {
                    dataTableUseName = dynamicObject.getDataEntityType().getAlias();
                }

                String name = dynamicObject.getString(PROP_NAME);
                // Blank names are skipped and their records are left unchanged.
                if (StringUtils.isNotBlank(name)) {
                    try {
                        String simplePinyin = HZPinyin.getFirstSpell(name);
                        SqlParameter[] sqlParams = new SqlParameter[2];
                        // Parameters are added in placeholder order, pinyin first and then the
                        // record id, to match the two "?" in the update statement.
                        sqlParams[0] = new SqlParameter(":fsimplepinyin", java.sql.Types.VARCHAR, simplePinyin);
                        sqlParams[1] = new SqlParameter(":fid", java.sql.Types.BIGINT, dynamicObject.get(PROP_ID));
                        sqlparams.add(sqlParams);
                    } catch (UnsupportedEncodingException ex) {
                        // names that cannot be spelled are skipped
                    }
                }
            }

            String sql = "update " + dataTableUseName + " set fsimplepinyin = ? where fid = ? ;";
            // The batch runs only when at least one record produced a pinyin value.
            if (sqlparams != null && sqlparams.size() > 0) {
                DB.executeBatch(DBRoute.basedata, sql, sqlparams);
            }
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "DataUpgradeFormPlugin_0", "bd-master-formplugin", new Object[0]));
        } else {
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "DataUpgradeFormPlugin_0", "bd-master-formplugin", new Object[0]));
        }
    }
}
