/*
 * Decides whether the application counts as ready, either by a plain timing rule or by a warmup
 * period when a lossless rule is enabled and related. The static timestamps set through
 * setStartTime and setExportedTimestamp feed originalReadiness. readiness chooses between that
 * rule and the warmup check using DegradeCenter and LosslessRuleConstants. Outside the degrade
 * path, the first successful check uploads a single readiness-finished event.
 */
package com.navercorp.pinpoint.bootstrap.microservice.online;

import com.navercorp.pinpoint.bootstrap.microservice.DegradeCenter;
import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceConfig;
import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceEventUploadUtil;
import com.navercorp.pinpoint.bootstrap.microservice.lossless.LossLessRule;
import com.navercorp.pinpoint.bootstrap.microservice.lossless.LosslessOnlineEvent;
import com.navercorp.pinpoint.bootstrap.microservice.lossless.LosslessRuleConstants;
import com.navercorp.pinpoint.bootstrap.util.AppInfoUtils;
import com.navercorp.pinpoint.bootstrap.util.NetworkUtils;

public class StartupContext {
    public static volatile boolean hasOnline = false;
    private static volatile Long exportedTimestamp = null;
    // 服务启动时间
    private static volatile Long startTime = null;

    public static void setStartTime(Long startTime) {
        StartupContext.startTime = startTime;
    }

    public static void setExportedTimestamp(Long exportedTimestamp) {
        StartupContext.exportedTimestamp = exportedTimestamp;
    }

    private static volatile boolean sendReadinessEvent = false;

    public static boolean readiness() {
        if (DegradeCenter.degradeServiceWarmup()) {
            // 服务预热降级，退回为原先做法
            return originalReadiness();
        } else {
            // 无损上下线规则，可能为空
            LossLessRule lossLessRule = LosslessRuleConstants.LOSS_LESS_RULE;
            Boolean enable = lossLessRule != null ? lossLessRule.getEnable() : LosslessRuleConstants.CLOSE;
            // When the rule is null, enable is CLOSE, so the first test short-circuits before
            // getRelated is called. A null related value is not FALSE, so it falls through to the
            // warmup branch.
            if (LosslessRuleConstants.CLOSE.equals(enable) || Boolean.FALSE.equals(lossLessRule.getRelated())) {
                // 规则未启动或未关联，退回为原先做法
                boolean readinessResult = originalReadiness();
                if (readinessResult) {
                    sendReadinessEvent();
                }
                return readinessResult;
            } else {
                // 正常走服务预热逻辑
                Long warmupTime = lossLessRule.getWarmupTime() != null ? lossLessRule.getWarmupTime() : 0L;
                if (LosslessRuleConstants.startWarmupTime != null &&
                        (System.currentTimeMillis() - LosslessRuleConstants.startWarmupTime) >= warmupTime * 1000) {
                    sendReadinessEvent();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    public static void sendReadinessEvent() {
        // The double check on a volatile flag lets at most one event be queued. The flag is set
        // only after uploadEventAsync returns, so an exception there leaves it false and a later
        // call tries again.
        if (!sendReadinessEvent) {
            synchronized (StartupContext.class) {
                if (!sendReadinessEvent) {
                    LosslessOnlineEvent losslessOnlineEvent = new LosslessOnlineEvent(NetworkUtils.getHostIp(), AppInfoUtils.getPid());
                    MicroServiceEventUploadUtil.MicroServiceEvent event = new MicroServiceEventUploadUtil.MicroServiceEvent(LosslessRuleConstants.APP_Framework, "ACTIVE_TRACE_Readiness_Finish", losslessOnlineEvent.toString());
                    MicroServiceEventUploadUtil.uploadEventAsync(event);
                    sendReadinessEvent = true;
                }
            }
        }
    }

    public static boolean originalReadiness() {
        if (exportedTimestamp == null) {
            // Before any export, startTime is unboxed here, so setStartTime must have run first.
            // The result becomes true once the elapsed time reaches the no-register maximum.
            if (System.currentTimeMillis() - startTime < MicroServiceConfig.getReadinessNoRegisterMaxWaitTime()) {
                // 未发布服务时，在最大等待时间内视为未就绪
                return false;
            }
            // 超过最大等待时间后直接视为就绪
            return true;
        }
        // 服务发布后需等待一段时间才视为就绪
        return System.currentTimeMillis() - exportedTimestamp > MicroServiceConfig.getReadinessWaitTime();
    }
}
