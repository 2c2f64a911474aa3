package org.zeroturnaround.jrebel.websphere;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.javarebel.ClassIdentityFilter;
import org.zeroturnaround.javarebel.ConfigurationFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;

/**
 * Rewrites remote EJB stubs so a method added to the bean interface can be reached through the
 * stub. It also tells the exclude-managed filter which stubs it changed.
 */
public class Ejb2RemoteStubProcessor extends JavassistClassBytecodeProcessor implements ClassIdentityFilter {

	/**
	 * A non-null value means the processor is off for this thread. enable() sets it back to null
	 * rather than to FALSE.
	 */
	private static ThreadLocal disabled = new ThreadLocal();
	
	private final Map ignoredClassNames;
	private final ClassLoader cl;
	private final Set processedClassNames = Collections.synchronizedSet(new HashSet());
	
	public Ejb2RemoteStubProcessor(ClassLoader cl, Map ignoredClassNames) {
		this.cl = cl;
		this.ignoredClassNames = ignoredClassNames;
		
		// Registers this processor as an exclude-managed filter, wrapped by WeakUtil.weak.
		ConfigurationFactory.getInstance().addExcludeManagedFilter(WeakUtil.weak(this));
	}

	public static void disable() {
		disabled.set(Boolean.TRUE);
	}

	public static void enable() {
		disabled.set(null);
	}

	private static boolean isDisabled() {
		return disabled.get() != null;
	}

	public byte[] process(ClassLoader cl, String classname, byte[] bytecode) {
		// a thread local can disable this processor for the current thread
		if (isDisabled()) return bytecode;
		if (classname == null) return bytecode;
		// fast check: does not even check if extended from Stub -  assume that Stubs end with _Stub
		if (!classname.endsWith("_Stub")) return bytecode;
		// The ignore map is keyed by dotted names, but the class name here may use slashes.
		if (this.ignoredClassNames.containsKey(classname.replace('/', '.'))) return bytecode;
		return super.process(cl, classname, bytecode);
	}
	
	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		// not a stub class that we are looking for
		if (!"javax.rmi.CORBA.Stub".equals(ctClass.getSuperclass().getName())) return;
		
		// we try to get interfaces to find out the interface that contains the new method
		CtClass[] interfaces = ctClass.getInterfaces();
		if (interfaces.length == 0) return;
		
		// So this is a stub so we'll add to both the interface for the new method
		// and also add the implementation of the stub

		processedClassNames.add(ctClass.getName());
		
		// Only the first interface gets the selector method. The generated stub body casts the
		// servant to this same interface, so both must agree.
		CtClass interfaceClass = interfaces[0];
		interfaceClass.addMethod(CtNewMethod.make(
				"public abstract Object __jr_selector__(int index, Object[] args);", 
				interfaceClass));

		String interfaceName = interfaceClass.getName();
		
		// A local call goes to the servant's selector. A thrown exception is copied through the
		// ORB before it is wrapped. Remote calls, and calls with no servant, end in
		// NoSuchMethodError.
		ctClass.addMethod(CtNewMethod.make(
				  "public Object __jr_selector__(int index, Object[] args) {"
				+ "  if (javax.rmi.CORBA.Util#isLocal(this)) {"
				+ "    org.omg.CORBA.portable.ServantObject so = _servant_preinvoke(\"\", "+interfaceName+".class);"
				+ "    if (so != null) {"
				+ "      try {"
				+ "        return (("+interfaceName+")so.servant).__jr_selector__(index, args);"
				+ "      } catch (Throwable ex) {"
				+ "        Throwable exCopy = (Throwable)javax.rmi.CORBA.Util#copyObject(ex,_orb());"
				+ "        throw javax.rmi.CORBA.Util#wrapException(exCopy);"
				+ "     } finally {"
				+ "        _servant_postinvoke(so);"
				+ "     }"
				+ "    }"
				+ "  }"
				+ "  throw new NoSuchMethodError(\"Could not invoke new ejb method\");"
				+ "}", 
				ctClass));
	}

	public boolean matches(ClassLoader cl, String className) {
		// Matches only names recorded by process() for the loader given to the constructor.
		return this.cl == cl && this.processedClassNames.contains(className);
	}
}
