/*
 * Lazily attaches one helper object of type O to each target of type F, through field accessors
 * that the implementation supplies. Supplier.getOrCreate reads the field; if it is null, it locks
 * the target itself, reads again, and only then creates and stores a new helper. Concurrent first
 * calls on one target therefore end with a single helper.
 */
package com.navercorp.pinpoint.bootstrap.context.metric;

public interface IntelligencerFieldSupplier<F, O extends F>  {
    public boolean isPermission(Object target);
    public  F getIntelligencerField(F obj);
    public O createIntelligencerField(F obj);
    public void setIntelligencerField(F obj, O intelligencerObj);

    public static <F, O extends F> IntelligencerFieldSupplier.Supplier<F, O> createSupplier(IntelligencerFieldSupplier<F, O> fieldSupplier) {
        return new Supplier<F, O>(fieldSupplier);
    }

    public static class Supplier<F, O extends F> {
        private final IntelligencerFieldSupplier<F, O> fieldSupplier;

        public Supplier(IntelligencerFieldSupplier<F, O> fieldSupplier) {
            this.fieldSupplier = fieldSupplier;
        }

        public boolean isPermission(Object target) {
            return this.fieldSupplier.isPermission(target);
        }

        public O getOrCreateByObj(Object target) {
            return getOrCreate((F)target);
        }

        public O getOrCreate(F target) {
            O obj = getIntelligencerObj(target);
            if(obj == null) {
                // The monitor is the target object itself, so any other code that synchronizes on
                // the same target shares this lock.
                synchronized (target) {
                    obj = getIntelligencerObj(target);
                    if(obj == null) {
                        obj = this.fieldSupplier.createIntelligencerField(target);
                        this.fieldSupplier.setIntelligencerField(target, obj);
                    }
                }
            }

            return obj;
        }

        /**
         * The cast is unchecked: whatever getIntelligencerField returns is treated as O. The field
         * must therefore only ever hold objects made by createIntelligencerField.
         */
        private O getIntelligencerObj(F target) {
            F intelligencerObj = this.fieldSupplier.getIntelligencerField(target);
            if(intelligencerObj == null) {
                return null;
            }

            return (O)intelligencerObj;
        }
    }
}
