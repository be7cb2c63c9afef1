/*
 * Adds material business information during document conversion, driven by the optional
 * "createOrg" variable in the conversion option. Before source data is read,
 * GenerateMaterialBizInfoHelper checks that org against the target main type. During variable
 * initialisation the same org becomes the push default org. After conversion, every target data
 * entity of the main type is passed to the helper to fill fields. The three hooks share no state
 * apart from that option variable and the target main type key.
 */
package kd.bd.master.botp;

import kd.bd.master.helper.GenerateMaterialBizInfoHelper;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * 系统生成物料业务信息
 */
public class AutoGenerateMaterialBizInfoBotpPlugIn extends AbstractConvertPlugIn {

    private static Log log = LogFactory.getLog(AutoGenerateMaterialBizInfoBotpPlugIn.class);

    public void beforeGetSourceData(BeforeGetSourceDataEventArgs e) {
        super.beforeGetSourceData(e);
        // The target main type is converted to its string key so the helper can check against the
        // entity being generated.
        String tgtMainType = getTgtMainType().toString();
        boolean isContainsCreateOrg = this.getOption().containsVariable("createOrg");
        // With no "createOrg" variable, no check runs and conversion continues without one.
        if (!isContainsCreateOrg) {
            log.info("isContainsCreateOrg is false");
            return;
        }
        // 生成前校验
        String bizOrg = this.getOption().getVariableValue("createOrg");
        // 校验过程记录链路追踪
        try (TraceSpan span = Tracer.create("AutoGenerateMaterialBizInfoBotpPlugIn", "beforeGetSourceData:GenerateMaterialBizInfoHelper.beforeGenerateChecking")) {
            // The trace span is closed by try-with-resources even when the check throws, and the
            // exception then leaves the hook.
            GenerateMaterialBizInfoHelper.beforeGenerateChecking(bizOrg,tgtMainType);
        }
    }

    public void initVariable(InitVariableEventArgs e) {
        // The cast relies on this conversion being started as a push, so the arguments are
        // PushArgs.
        PushArgs pushArgs = (PushArgs) e.getConvertArgs();
        boolean isContainsCreateOrg = this.getOption().containsVariable("createOrg");
        if (isContainsCreateOrg) {
            String bizOrg = this.getOption().getVariableValue("createOrg");
            // The variable is parsed as a Long, so a non-numeric value throws
            // NumberFormatException here.
            Long defOrgId = Long.valueOf(bizOrg);
            pushArgs.setDefOrgId(defOrgId);
        }
    }

    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        boolean isContainsCreateOrg = this.getOption().containsVariable("createOrg");
        // "0" is the default org passed on when the variable is absent, so the helper still runs
        // for every conversion.
        String bizOrg = "0";
        if (isContainsCreateOrg) {
            log.info("isContainsCreateOrg is true");
            bizOrg = this.getOption().getVariableValue("createOrg");
        }
        String tgtMainType = getTgtMainType().toString();
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only the target data entities whose key equals the main type are handed to the helper.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(tgtMainType);
        GenerateMaterialBizInfoHelper.setTargetBillFields(entitys,bizOrg,tgtMainType);
    }
}
