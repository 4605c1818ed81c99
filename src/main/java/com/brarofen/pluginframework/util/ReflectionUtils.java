package com.brarofen.pluginframework.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

  /**
   * Calls the method of that name taking as many arguments, declared on the object's class or a
   * superclass, hidden or not. Failures are thrown as IllegalStateException.
   */
  public static Object invoke(Object target, String methodName, Object[] args) {
    for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
      for (Method method : type.getDeclaredMethods()) {
        if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
          try {
            method.setAccessible(true);
            return method.invoke(target, args);
          } catch (Exception e) {
            throw new IllegalStateException("invoke " + methodName + " failed", e);
          }
        }
      }
    }
    throw new IllegalStateException("no method " + methodName + " on " + target.getClass());
  }
}
