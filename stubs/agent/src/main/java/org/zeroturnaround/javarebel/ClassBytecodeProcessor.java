// Stand-in for the class-reloading agent's SDK: only the members this plug-in calls.
package org.zeroturnaround.javarebel;

public interface ClassBytecodeProcessor {
  /** Returns the class's new bytes, or the given ones. */
  byte[] process(ClassLoader cl, String className, byte[] bytecode);
}
