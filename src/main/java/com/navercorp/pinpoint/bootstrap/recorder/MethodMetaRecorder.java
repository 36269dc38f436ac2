/*
 * Records one method call into the current trace, or defers it by attaching the call details to
 * the returned object. recordOrSaveInfo checks that recording is allowed and resolves MethodInfo
 * through the subclass's getOrCreate. It then either writes meta, result and throwable into a new
 * RecordData, or stores the method info, args and return type on a result that implements
 * RecordMethodMetaField. recordByMethodMetaField later reads that stored meta back from such an
 * object and records it with the result given at that point. Both paths return the new RecordData
 * id, or Integer.MIN_VALUE when nothing was recorded.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.RecordData;
import com.navercorp.pinpoint.bootstrap.context.RecorderMeta;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.bootstrap.repeater.MethodInfo;
import com.navercorp.pinpoint.bootstrap.repeater.MethodInfoManager;
import com.navercorp.pinpoint.bootstrap.repeater.RecordMethodMeta;
import com.navercorp.pinpoint.bootstrap.repeater.RecordMethodMetaField;

public abstract class MethodMetaRecorder {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(MethodMetaRecorder.class);

    /**
     * 结果实现了自定义字段时存到自定义字段中，否则记录到trace
     */
    public int recordOrSaveInfo(TraceContext traceContext, MethodDescriptor descriptor, Object[] args, Object result, Throwable throwable, String returnType) {
        // Any Throwable, including one from the subclass's getOrCreate, is logged and turned into
        // Integer.MIN_VALUE, so recording never propagates into the traced call.
        try {
            Trace trace = traceContext.currentTraceObject();
            // Recording is refused during replay, without a sampled trace or an active result
            // recorder, or inside the common cache scope.
            if (!YitRecorder.recording(traceContext, trace)) {
                return Integer.MIN_VALUE;
            }

            MethodInfo methodInfo = getOrCreate(descriptor);
            if (methodInfo == null || methodInfo.isSkip()) {
                return Integer.MIN_VALUE;
            }

            // A result with its own meta slot gets the call details attached instead of being
            // recorded now; a later recordByMethodMetaField call on that object records them.
            if (result != null && result instanceof RecordMethodMetaField) {
                saveInfoToField((RecordMethodMetaField) result, methodInfo, args, returnType);
                return Integer.MIN_VALUE;
            }

            return record(trace, methodInfo, args, result, throwable, returnType);
        } catch (Throwable t) {
            LOGGER.warn("record error: " + t.getMessage());
        }
        return Integer.MIN_VALUE;
    }

    /**
     * 从自定义字段中获取数据
     */
    public int recordByMethodMetaField(TraceContext traceContext, Object target, Object result, Throwable throwable, String returnType) {
        return recordByMethodMetaField(traceContext, target, null, result, throwable, returnType);
    }

    /**
     * 从自定义字段中获取数据
     */
    public int recordByMethodMetaField(TraceContext traceContext, Object target, String api, Object result, Throwable throwable, String returnType) {
        Trace trace = traceContext.currentTraceObject();
        if (!YitRecorder.recording(traceContext, trace)) {
            return Integer.MIN_VALUE;
        }
        // The target must be an object that received meta earlier through saveInfoToField;
        // otherwise there is nothing to record.
        if (!(target instanceof RecordMethodMetaField)) {
            return Integer.MIN_VALUE;
        }

        RecordMethodMeta metaInfo = ((RecordMethodMetaField) target)._$PINPOINT$_getRecordMeta();
        if (metaInfo == null) {
            return Integer.MIN_VALUE;
        }

        // The return type is taken from the explicit argument first, then from the saved meta, and
        // last is java.lang.Object's name. For example, a null argument and a null saved type give
        // "java.lang.Object".
        String rtType = returnType != null ? returnType : (metaInfo.getReturnType() != null ? metaInfo.getReturnType() : Object.class.getName());
        return record(trace, api, metaInfo.getMethodInfo(), metaInfo.getArgs(), result, throwable, rtType);
    }

    private int record(Trace trace, String api, MethodInfo methodInfo, Object[] args, Object result, Throwable throwable, String returnType) {
        // The true flag asks for an event node. Null means there is no usable recorder or the new
        // RecordData is not recording.
        RecordData recordData = YitRecorder.recordData(trace, true);
        if (recordData == null) {
            return Integer.MIN_VALUE;
        }
        // Meta is written first, then the result and the throwable, and the id of the new record
        // is returned.
        setMeta(recordData, api, methodInfo, args, returnType);
        recordData.setResult(result);
        recordData.setThrowable(throwable);
        return recordData.getId();
    }

    private int record(Trace trace, MethodInfo methodInfo, Object[] args, Object result, Throwable throwable, String returnType) {
        return record(trace, null, methodInfo, args, result, throwable, returnType);
    }

    /**
     * 存到自定义字段中
     */
    private void saveInfoToField(RecordMethodMetaField result, MethodInfo methodInfo, Object[] args, String returnType) {
        if (methodInfo == null) {
            return;
        }

        RecordMethodMeta recordMethodMeta = new RecordMethodMeta(methodInfo, args, returnType);
        result._$PINPOINT$_setRecordMeta(recordMethodMeta);
    }

    /**
     * Subclasses map the descriptor to MethodInfo; a null result or one flagged skip makes
     * recordOrSaveInfo record nothing.
     */
    public abstract MethodInfo getOrCreate(MethodDescriptor descriptor);

    /**
     * recorder meta need setDataType()
     */
    protected abstract short getDataType();

    public void setMeta(RecorderMeta recorderMeta, MethodInfo methodInfo, Object[] args, String returnType) {
        setMeta(recorderMeta, null, methodInfo, args, returnType);
    }

    /**
     * A null api picks the MethodInfoManager overload without an api; otherwise the given api is
     * passed along. The return type and the subclass's data type are then set on the meta.
     */
    public void setMeta(RecorderMeta recorderMeta, String api, MethodInfo methodInfo, Object[] args, String returnType) {
        if (api == null) {
            MethodInfoManager.setMeta(recorderMeta, methodInfo, args);
        } else {
            MethodInfoManager.setMeta(recorderMeta, api, methodInfo, args);
        }
        recorderMeta.setReturnType(returnType);
        recorderMeta.setDataType(getDataType());
    }
}
