/*
 * Helpers for the mock feature: building an exception by class name, parsing JSON through a
 * fastjson JSON class reached by reflection, finding a no-argument constructor, and cutting the
 * parameter list off a method signature. parseObjectWithTypeUsingFastjson,
 * parseObjectWithClassUsingFastjson and parseWithFastjson load that class from the pingpoint class
 * loader and look up the static method on every call. They strip carriage returns and line feeds
 * from the text, invoke the method, and throw any reflection exception. parseObjectUsingType,
 * parseObjectUsingClass and parse wrap them, log each listed checked failure to the given logger
 * and return null.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

import com.navercorp.pinpoint.bootstrap.microservice.ClassLoadUtils;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.navercorp.pinpoint.common.arms.logging.PLogger;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class Utils {
    /**
     * Regex that removes each carriage return and line feed on its own; literal line breaks inside
     * JSON string values are removed as well.
     */
    private static final String LINE_BREAKS = "\r|\n";
    private static final String EMPTY = "";

    /**
     * Uses the thread's context class loader rather than the pingpoint loader. When loadClass
     * gives null, it falls back to a RuntimeException carrying the message. Otherwise the class
     * needs a public constructor taking one String, or NoSuchMethodException is thrown, and a
     * class that is not an Exception fails the cast with ClassCastException.
     */
    public static Exception getException(String className, String message)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Class<?> exceptionClass = ClassLoadUtils.loadClass(Thread.currentThread().getContextClassLoader(), className);
        if(exceptionClass == null) {
            return new RuntimeException(message);
        }
        Constructor<?> constructor = exceptionClass.getConstructor(String.class);
        return (Exception) constructor.newInstance(message);
    }

    public static Object parseObjectWithTypeUsingFastjson(String json, Type dataType) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        ClassLoader classLoader = MicroServiceUtil.pingpointClassLoader.get();
        Class jsonClass = ClassLoadUtils.loadClass(classLoader, "com.alibaba.middleware.common.fastjson.JSON");
        // The Feature array class is loaded by its binary name so getDeclaredMethod can find the
        // varargs overload parseObject(String, Type, Feature...), and an empty Feature array is
        // passed as that varargs argument. Passing false to forName loads these classes without
        // initializing them.
        Class featureArrayClass = Class.forName("[Lcom.alibaba.middleware.common.fastjson.parser.Feature;", false, classLoader);
        Class featureClass = Class.forName("com.alibaba.middleware.common.fastjson.parser.Feature", false, classLoader);
        Method parseObjectMethod = jsonClass.getDeclaredMethod("parseObject", String.class, Type.class, featureArrayClass);
        parseObjectMethod.setAccessible(true);
        return parseObjectMethod.invoke(null, json.replaceAll(LINE_BREAKS, EMPTY), dataType, Array.newInstance(featureClass, 0));
    }

    public static <T> T parseObjectWithClassUsingFastjson(String json, Class<T> dataType) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        ClassLoader classLoader = MicroServiceUtil.pingpointClassLoader.get();
        Class jsonClass = ClassLoadUtils.loadClass(classLoader, "com.alibaba.middleware.common.fastjson.JSON");
        Method parseObjectMethod = jsonClass.getDeclaredMethod("parseObject", String.class, Class.class);
        parseObjectMethod.setAccessible(true);
        return (T) parseObjectMethod.invoke(null, json.replaceAll(LINE_BREAKS, EMPTY), dataType);
    }

    public static Object parseWithFastjson(String json) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        ClassLoader classLoader = MicroServiceUtil.pingpointClassLoader.get();
        Class jsonClass = ClassLoadUtils.loadClass(classLoader, "com.alibaba.middleware.common.fastjson.JSON");
        Method parseObjectMethod = jsonClass.getDeclaredMethod("parse", String.class);
        parseObjectMethod.setAccessible(true);
        return parseObjectMethod.invoke(null, json.replaceAll(LINE_BREAKS, EMPTY));
    }

    /**
     * Only the listed checked exceptions are caught. Unchecked exceptions thrown during the lookup
     * itself, outside the invoked method, still reach the caller; the same holds for the two
     * wrappers below.
     */
    public static Object parseObjectUsingType(String json, Type dataType, PLogger LOGGER) {
        try {
            return Utils.parseObjectWithTypeUsingFastjson(json.replaceAll(LINE_BREAKS, EMPTY), dataType);
        } catch (NoSuchMethodException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (InvocationTargetException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (ClassNotFoundException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        }
    }

    public static<T> T parseObjectUsingClass(String json, Class<T> dataType, PLogger LOGGER) {
        try {
            return Utils.parseObjectWithClassUsingFastjson(json.replaceAll(LINE_BREAKS, EMPTY), dataType);
        } catch (ClassNotFoundException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (InvocationTargetException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        }
    }

    public static Object parse(String json, PLogger LOGGER) {
        try {
            return Utils.parseWithFastjson(json.replaceAll(LINE_BREAKS, EMPTY));
        } catch (InvocationTargetException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {
            LOGGER.error("error when parsing parse object using fast json " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first constructor with no parameters, found by checking that the ')' closing the
     * parameter list comes right after the '(' in the generic string, as in "public
     * com.example.Foo()". lastIndexOf still finds that ')' when a throws clause follows. Returns
     * null if no such constructor exists or the array is empty.
     */
    public static Constructor<?> getDefaultConstructor(Constructor<?>[] constructors) {
        for(Constructor<?> cons : constructors) {
            int i = cons.toGenericString().indexOf('(');
            int j = cons.toGenericString().lastIndexOf(')');
            if(j - i == 1){
                return cons;
            }
        }
        return null;
    }

    /**
     * Cuts a signature at its first '(', so "query(java.lang.String)" gives "query"; a string with
     * no '(' comes back unchanged.
     */
    public static String parseMethod(String method) {
        int i = method.indexOf("(");
        if (i == -1) {
            return method;
        }
        return method.substring(0, i);
    }
}
