/*
 * Covers three pieces of instrumentation setup. transform registers a ClassMatcher for the exact
 * class name together with the given callback on the InstrumentContext. MethodFilterImpl accepts a
 * method only when its name is in the list it was built with. TransformationDescriptor,
 * ClassPointcut and MethodPointcut compare equal by their content.
 */
package com.navercorp.pinpoint.bootstrap.instrument.transformer;

import com.navercorp.pinpoint.bootstrap.instrument.InstrumentContext;
import com.navercorp.pinpoint.bootstrap.instrument.InstrumentMethod;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.ClassMatcher;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.Matcher;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.ClassPointcut;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.MethodPointcut;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.TransformationDescriptor;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.MethodFilterImpl;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class OnTheFlyTransformTemplateTest {

    @Test
    public void transformRegistersExactNameMatcherWithCallback() {
        InstrumentContext context = mock(InstrumentContext.class);
        TransformCallback callback = mock(TransformCallback.class);

        // transform has no result to check; its effect is the registration captured below.
        new OnTheFlyTransformTemplate(context).transform("com.example.Dao", callback);

        ArgumentCaptor<Matcher> matcher = ArgumentCaptor.forClass(Matcher.class);
        // same() requires the callback instance itself to be registered, not a wrapper around it.
        verify(context).addOnTheFlyClassFileTransformer(matcher.capture(), same(callback));
        // The cast shows that the matcher is a ClassMatcher whose pattern is the plain class name.
        assertEquals("com.example.Dao", ((ClassMatcher) matcher.getValue()).getPattern());
    }

    @Test
    public void methodFilterAcceptsByName() {
        InstrumentMethod execute = mock(InstrumentMethod.class);
        when(execute.getName()).thenReturn("execute");
        InstrumentMethod close = mock(InstrumentMethod.class);
        when(close.getName()).thenReturn("close");

        // Built with two names; close is in neither, so it is rejected.
        MethodFilterImpl filter = new MethodFilterImpl("executeQuery", "execute");
        assertTrue(filter.accept(execute));
        assertFalse(filter.accept(close));
    }

    @Test
    public void descriptorsAreEqualByContent() {
        // a and b are built separately from equal parts, while c differs only in its condition
        // string.
        TransformationDescriptor a = new TransformationDescriptor(new ClassPointcut("com.example.*", true), new MethodPointcut("1", "run", "$n > 1"));
        TransformationDescriptor b = new TransformationDescriptor(new ClassPointcut("com.example.*", true), new MethodPointcut("1", "run", "$n > 1"));
        TransformationDescriptor c = new TransformationDescriptor(new ClassPointcut("com.example.*", true), new MethodPointcut("1", "run", "$n > 2"));

        assertEquals(a, b);
        // Equal hash codes let equal descriptors share a hash-based set or map entry.
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, c);
        // Class pointcuts with different patterns are unequal as well.
        assertNotEquals(new ClassPointcut("a", false), new ClassPointcut("b", false));
    }
}
