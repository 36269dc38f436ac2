/*
 * Builds and caches reflective method metadata keyed by a descriptor's API id, and copies that
 * metadata into a RecorderMeta. getOrCreate resolves the descriptor's class through a fixed
 * primitive table or the injected ClassForName. It then finds the declared method whose name and
 * parameter canonical names match, and wraps it with the supplied filter's skip flag. One
 * instance's cache is shared by all its callers, while the static setMeta helpers need no
 * instance.
 */
package com.navercorp.pinpoint.bootstrap.repeater;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.RecorderMeta;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.bootstrap.recorder.CallApi;
import com.navercorp.pinpoint.bootstrap.recorder.CallArgArray;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class MethodInfoManager {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(MethodInfoManager.class);
    private static final boolean DEBUG = LOGGER.isDebugEnabled();

    /**
     * Maps primitive names and their one-dimensional array forms to classes, since these names
     * cannot be loaded as class names; filled once in the static block and read-only afterwards.
     */
    private static final Map<String, Class> baseClassMap;

    /**
     * Cache from API id to MethodInfo; a ConcurrentHashMap so that concurrent getOrCreate calls
     * can share it.
     */
    private Map<Integer, MethodInfo> infos = new ConcurrentHashMap<Integer, MethodInfo>();

    private final ClassForName classForName;

    public MethodInfoManager(ClassForName classForName) {
        this.classForName = classForName;
    }

    public MethodInfo getOrCreate(MethodDescriptor descriptor, SkipMethodFilter skipMethodFilter) {
        final MethodInfo methodInfo = infos.get(descriptor.getApiId());
        if(methodInfo != null) {
            return methodInfo;
        }

        // Returns null when the method is not found or resolving throws;
        // ConcurrentHashMap.computeIfAbsent stores nothing for a null result, so a failed
        // descriptor is tried again on its next call.
        Function<Integer, MethodInfo> createFunction = integer -> {
            try {
                final String api = descriptor.getClassName() + ":" + descriptor.getMethodName();

                Method method = getMethod(descriptor.getClassName(), descriptor.getMethodName(), descriptor.getParameterTypes(), descriptor.getFullName());
                if (method == null) {
                    return null;
                }

                Class[] argTypes = method.getParameterTypes();
                // The skip decision is made once and cached inside the MethodInfo, so a different
                // filter passed on later calls for the same API id has no effect.
                return new MethodInfo(api, argTypes, method, skipMethodFilter.skip(method));

            } catch (Exception e) {
                LOGGER.warn("create MethodInfo error : " + e.getMessage());
                return null;
            }
        };

        return infos.computeIfAbsent(descriptor.getApiId(), createFunction);
    }

    private Method getMethod(String className, String methodName, String[] parameterTypes, String fullName) throws ClassNotFoundException, NoSuchMethodException {
        Class clazz = forName(className);

        // Takes the first declared method whose name and parameter names match, then re-resolves
        // it with getMethod, which finds only public methods; a non-public match makes getMethod
        // throw NoSuchMethodException, which getOrCreate logs and turns into null.
        for(Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) {
                Class<?>[] parameterClass = method.getParameterTypes();
                if(typeEquals(parameterTypes, parameterClass)) {
                    return clazz.getMethod(method.getName(), method.getParameterTypes());
                }
            }
        }

        LOGGER.warn("can not found method : " + fullName);
        return null;
    }

    /**
     * Compares position by position against the reflected types' canonical names, e.g. "int"
     * matches int.class and "java.lang.String[]" matches String[].class; a null array counts as
     * empty, so null and zero-length lists match each other.
     */
    private boolean typeEquals(String[] parameterTypes1, Class<?>[] parameterTypes2) {

        int typeSize1 = arraySize(parameterTypes1);
        int typeSize2 = arraySize(parameterTypes2);

        if(typeSize1 == 0 && typeSize2 == 0) {
            return true;
        }

        if(typeSize1 != typeSize2) {
            return false;
        }

        for(int index = 0; index < parameterTypes1.length; index++) {

            if(parameterTypes1[index].equals(parameterTypes2[index].getCanonicalName())) {
                continue;
            }

            return false;
        }
        return true;
    }

    private int arraySize(Object... arrays) {
        if(arrays == null) {
            return 0;
        }
        return arrays.length;
    }

    /**
     * Primitives and primitive arrays come from the fixed table; any other name ending in "[]" is
     * rewritten to JVM form before loading, e.g. "java.lang.String[]" becomes
     * "[Ljava.lang.String;".
     */
    private Class forName(String className) throws ClassNotFoundException {

        Class baseClass = baseClassMap.get(className);
        if(baseClass != null) {
            return baseClass;
        }

        if(className.endsWith("[]")) {
            // like as abc[]
            String arrayClassName = "[L" + className.substring(0, className.length() - 2) + ";";
            return classForName.forName(arrayClassName);
        }

        return classForName.forName(className);
    }

    static {
        Map<String, Class> classMap = new HashMap<String, Class>();
        classMap.put("int", Integer.TYPE);
        classMap.put("int[]", int[].class);
        classMap.put("byte", Byte.TYPE);
        classMap.put("byte[]", byte[].class);
        classMap.put("short", Short.TYPE);
        classMap.put("short[]", short[].class);
        classMap.put("long", Long.TYPE);
        classMap.put("long[]", long[].class);
        classMap.put("boolean", Boolean.TYPE);
        classMap.put("boolean[]", boolean[].class);
        classMap.put("char", Character.TYPE);
        classMap.put("char[]", char[].class);
        classMap.put("float", Float.TYPE);
        classMap.put("float[]", float[].class);
        classMap.put("double", Double.TYPE);
        classMap.put("double[]", double[].class);

        baseClassMap = Collections.unmodifiableMap(classMap);
    }

    /**
     * Declared parameter types for the second setMeta overload, matching its CallApi and
     * CallArgArray arguments.
     */
    private static Class[] asyncArgTypes = new Class[]{CallApi.class, CallArgArray.class};

    /**
     * Records the API name, and records the arguments typed by the method's own parameter types
     * only when the method takes parameters.
     */
    public static void setMeta(RecorderMeta recorderMeta, MethodInfo methodInfo,  Object[] args) {
        recorderMeta.setApi(methodInfo.getApi());
        if(methodInfo.getArgTypes() != null && methodInfo.getArgTypes().length > 0) {
            recorderMeta.setArgs(methodInfo.getArgTypes(), args);
        }
    }

    /**
     * Records the given api in place of the method's own; when the method has parameters, its API
     * name and the raw args are wrapped as CallApi and CallArgArray instead.
     */
    public static void setMeta(RecorderMeta recorderMeta, String api, MethodInfo methodInfo,  Object[] args) {
        recorderMeta.setApi(api);
        if(methodInfo.getArgTypes() != null && methodInfo.getArgTypes().length > 0) {
            recorderMeta.setArgs(asyncArgTypes, new CallApi(methodInfo.getApi()), new CallArgArray(args));
        }
    }
}
