/*
 * Accessor pair for attaching a RecordMethodMeta to an object.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

public interface RecordMethodMetaField {

   void _$PINPOINT$_setRecordMeta(RecordMethodMeta recordMethodMeta);

   RecordMethodMeta _$PINPOINT$_getRecordMeta();
}
