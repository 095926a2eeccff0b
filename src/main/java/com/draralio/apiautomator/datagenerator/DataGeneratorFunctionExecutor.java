/*
 * Produces a generated value by reflection, with getTestData driving each step. getClassLoader
 * builds the loader and, for custom functions, downloads the jar into the jar field.
 * getArgumentNames fixes the call order, findMethod picks the method, and convert turns each text
 * argument into its parameter type. The jar field is the only state shared between these calls,
 * and the finally block of getTestData uses it for cleanup.
 */
package com.draralio.apiautomator.datagenerator;

import com.draralio.apiautomator.entity.TestDataFunctionEntity;
import com.draralio.apiautomator.entity.types.CustomFunctionType;
import com.draralio.apiautomator.utils.FileDownloadUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a data generator function: loads classPackage.className from the agent's classpath (default functions) or
 * from the jar at the function's binary file URL (custom functions), converts the arguments (arg0, arg1, ... in
 * that order) to their declared types, invokes the function (static, or on a new instance) and returns the value
 * as text.
 */
public class DataGeneratorFunctionExecutor {
  private static final Logger log = LogManager.getLogger(DataGeneratorFunctionExecutor.class);

  private final TestDataFunctionEntity functionEntity;
  private final String cloudServerUrl;
  /**
   * Stays null for default functions, so the cleanup in getTestData then deletes nothing.
   */
  private File jar;

  public DataGeneratorFunctionExecutor(TestDataFunctionEntity functionEntity, String cloudServerUrl,
                                       String driverSessionId, Map<String, String> envSettings) {
    this.functionEntity = functionEntity;
    this.cloudServerUrl = cloudServerUrl;
    log.debug("Data generator function {} for session {}", functionEntity.getFunctionName(), driverSessionId);
  }

  public String getTestData() {
    String className = functionEntity.getClassPackage() + "." + functionEntity.getClassName();
    try (URLClassLoader classLoader = getClassLoader()) {
      Class<?> functionClass = Class.forName(className, true, classLoader);
      List<String> argumentNames = getArgumentNames();
      Method method = findMethod(functionClass, argumentNames, classLoader);
      Object[] values = new Object[argumentNames.size()];
      for (int i = 0; i < values.length; i++) {
        // When getArguments() is null the name list is empty, so this lookup never runs on a null
        // map.
        values[i] = convert(functionEntity.getArguments().get(argumentNames.get(i)), method.getParameterTypes()[i]);
      }
      Object target = Modifier.isStatic(method.getModifiers()) ? null : functionClass.getDeclaredConstructor().newInstance();
      Object result = method.invoke(target, values);
      log.debug("Data generator {}.{} returned {}", className, functionEntity.getFunctionName(), result);
      return result == null ? null : String.valueOf(result);
    } catch (Exception e) {
      log.error(e.getLocalizedMessage(), e);
      // method.invoke wraps the function's own exception, so the cause's message is the one
      // reported.
      throw new RuntimeException("Unable to run data generator " + className + "." + functionEntity.getFunctionName()
          + ": " + (e.getCause() != null ? e.getCause() : e).getLocalizedMessage(), e);
    } finally {
      if (jar != null && jar.delete()) {
        jar.getParentFile().delete();
      }
    }
  }

  private boolean isCustomFunction() {
    return functionEntity.getCustomFunctionType() == CustomFunctionType.CustomTestData
        || functionEntity.getCustomFunctionType() == CustomFunctionType.CustomTestStep;
  }

  private URLClassLoader getClassLoader() throws Exception {
    URL[] jars = new URL[0];
    if (isCustomFunction()) {
      String binaryUrl = functionEntity.getBinaryFileUrl();
      // A value containing "://" is taken as a full URL; anything else, such as "/files/f.jar", is
      // appended to cloudServerUrl.
      jar = FileDownloadUtils.downloadFile(binaryUrl.contains("://") ? binaryUrl : cloudServerUrl + binaryUrl);
      jars = new URL[]{jar.toURI().toURL()};
    }
    // URLClassLoader delegates to its parent first, so a class on the agent's own classpath is
    // loaded from there even when the jar also contains it.
    return new URLClassLoader(jars, getClass().getClassLoader());
  }

  // Argument names in call order: arg0, arg1, ... by their number, other names as given
  private List<String> getArgumentNames() {
    List<String> names = new ArrayList<>(functionEntity.getArguments() == null ? List.of() : functionEntity.getArguments().keySet());
    // Sorts by number, not text: {seed, arg10, arg2} becomes arg2, arg10, seed, and the stable
    // sort keeps other names in map order.
    names.sort(Comparator.comparingInt((String name) -> name.matches("arg\\d+") ? Integer.parseInt(name.substring(3)) : Integer.MAX_VALUE));
    return names;
  }

  private Method findMethod(Class<?> functionClass, List<String> argumentNames, ClassLoader classLoader) throws Exception {
    Map<String, String> types = functionEntity.getArgumentTypes();
    // The exact signature is used only when every argument has a declared type; otherwise name
    // plus count is used, and same-arity overloads come back from getMethods in no fixed order.
    if (types != null && types.keySet().containsAll(argumentNames)) {
      Class<?>[] parameterTypes = new Class<?>[argumentNames.size()];
      for (int i = 0; i < parameterTypes.length; i++) {
        parameterTypes[i] = ClassUtils.getClass(classLoader, types.get(argumentNames.get(i)).trim());
      }
      return functionClass.getMethod(functionEntity.getFunctionName(), parameterTypes);
    }
    return Arrays.stream(functionClass.getMethods())
        .filter(m -> m.getName().equals(functionEntity.getFunctionName()) && m.getParameterCount() == argumentNames.size())
        .findFirst()
        .orElseThrow(() -> new NoSuchMethodException(functionEntity.getFunctionName() + " with " + argumentNames.size() + " arguments"));
  }

  private Object convert(String value, Class<?> type) throws Exception {
    // null stays null; for a primitive parameter, invoke then throws IllegalArgumentException.
    if (value == null || type == String.class || type == Object.class) {
      return value;
    }
    Class<?> wrapper = ClassUtils.primitiveToWrapper(type);
    if (wrapper == Character.class) {
      // Only the first character is kept, and an empty value throws.
      return value.charAt(0);
    }
    // Calls the wrapper's static valueOf(String): an int given " 42 " becomes
    // Integer.valueOf("42"). Enums resolve by constant name, and a type without valueOf(String)
    // throws NoSuchMethodException.
    return wrapper.getMethod("valueOf", String.class).invoke(null, value.trim());
  }
}
