package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.foundation.lang.ReflectionUtil;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.scripting.core.IScriptArrayIndexingClassExtension;
import com.pelnelio.ide.internal.api.scripting.core.IScriptAttributeReadingClassExtension;
import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.python.core.PyObject;
import org.python.objectweb.asm.FieldVisitor;
import org.python.objectweb.asm.MethodVisitor;
import org.python.objectweb.asm.Opcodes;
import org.python.objectweb.asm.Type;

/**
 * Special version of the {@link ClassWrapperFactory} that allows to create wrapper classes that
 * delegate into Jython. The classes to be delegated will extend {@link PyObject} and will ensure
 * proper conversion of parameter and method results using utility classes.
 * <p>
 * IMPORTANT: Only classes that are directly produced by the Script engine shall be delegated, i.e.
 * as result of method invocation into the API.
 * <p>
 * The factory also treats {@link EList} and {@link EMap} separately
 * 
 */
public class PyObjectClassWrapperFactory extends ClassWrapperFactory {

	// remember factories per each class loader
	private static Map<ClassLoader, PyObjectClassWrapperFactory> loaderToFactoryMap = new IdentityHashMap<ClassLoader, PyObjectClassWrapperFactory>();

	/**
	 * Return a factory for the given class loader.
	 * 
	 * @param loader
	 * @return
	 */
	public static PyObjectClassWrapperFactory getInstanceFor(ClassLoader loader) {
		// The map is keyed by loader identity. Each distinct loader gets its own
		// RuntimeClassLoader and factory on first request, and later requests reuse them.
		PyObjectClassWrapperFactory result = loaderToFactoryMap.get(loader);
		if (result == null) {
			result = new PyObjectClassWrapperFactory(new RuntimeClassLoader(loader));
			loaderToFactoryMap.put(loader, result);
		}
		return result;
	}

	//
	// the 'wrap' method of PyObjectWrapper
	//
	private Method wrapMethod;
	//
	// the 'unwrap' method of PyObjectWrapper
	//
	private Method unwrapMethod;

	/**
	 * Holds the Class-typed static fields that doHandleInnerClass declares for the class being
	 * generated. doStaticInits stores their values in <clinit> and then empties the list, so the
	 * next generated class starts fresh.
	 */
	private List<Pair<String, Class<?>>> staticClassFieldInits = new ArrayList<Pair<String, Class<?>>>();

	public PyObjectClassWrapperFactory(RuntimeClassLoader classLoader) {
		super(classLoader);
		try {
			// The bytecode emitted in doWrapValue and doUnwrapValue calls these protected methods.
			// The reflective handles supply only their name, declaring class and descriptor.
			wrapMethod = PyObjectWrapper.class.getDeclaredMethod("wrap", Object.class);
			wrapMethod.setAccessible(true);
			unwrapMethod = PyObjectWrapper.class.getDeclaredMethod("unwrap", Object.class);
			unwrapMethod.setAccessible(true);
		}
		catch (Exception e) {
			//should not happen
			throw new RuntimeException("invalid scripting setup", e);
		}
	}

	@Override
	public Class<?> wrap(Class<?> javaClass) throws Exception {
		// Jython converts primitives, strings, numbers, collections, maps, arrays and its own
		// objects itself, so no wrapper is generated and PyObject is reported instead.
		if (isJythonHandledClass(javaClass)) {
			return PyObject.class;
		}
		return super.wrap(javaClass);
	}

	@Override
	protected void doWrapClass(Class<?> javaClass) throws Exception {
		// Generated wrappers extend PyObjectWrapper and keep the delegate in its "wrapped" field.
		wrap(javaClass, PyObjectWrapper.class, PyObjectWrapper.class.getDeclaredField(PyObjectWrapper.WRAPPED_FIELD));
	}

	@Override
	protected void doHandleInnerClass(String name, int modifiers, Class<?> javaClass, Class<?> wrapped) {
		if (!javaClass.isInterface()) {
			//only interfaces are handled here
			super.doHandleInnerClass(name, modifiers, javaClass, wrapped);
			return;
		}

		// A second field with the same name and descriptor would make the generated class fail to
		// load, so a repeated nested interface name is emitted once.
		if (!visitedFields.add(name)) {
			//already added
			return;
		}
		//produce a Class field (as static)
		String desc = Type.getDescriptor(Class.class);
		// The generic signature records Class<Inner>. The field has no constant value, so it stays
		// null until the static initializer assigns it.
		FieldVisitor field = classVisitor.visitField(Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC, name, desc, "Ljava/lang/Class<" + Type.getDescriptor(javaClass) + ">;", null);
		field.visitEnd();
		//initialize 
		staticClassFieldInits.add(new Pair<String, Class<?>>(name, javaClass));
	}

	/**
	 * Return true if this class is handled with jython, i.e. methods which returns this
	 * class shall be delegated to jython for handling it. If false, this class shall be wrapped by
	 * an IScriptable interface.
	 * <p>
	 * 
	 * @param javaClass
	 * @return
	 */
	public static boolean isJythonHandledClass(Class<?> javaClass) {
		//the list of classes handled by jython:
		if (javaClass.isPrimitive() || //
				String.class.isAssignableFrom(javaClass) || //
				Number.class.isAssignableFrom(javaClass) || //
				Boolean.class.isAssignableFrom(javaClass) || // 
				javaClass.getName().startsWith("org.python") ||
				PyObject.class.isAssignableFrom(javaClass) ||
				Collection.class.isAssignableFrom(javaClass) ||
				Map.class.isAssignableFrom(javaClass) ||
				//this includes object[] which can be used by Jython
				javaClass.isArray()) {
			return true;
		}
		return false;
	}

	/**
	 * Plain Java collections and arrays get an SLS wrapper even though Jython could handle them.
	 * EMF EList and EMap are left to Jython.
	 */
	public static boolean isSLSWrappedClass(Class<?> javaClass) {
		if ((Collection.class.isAssignableFrom(javaClass) && //
				!EList.class.isAssignableFrom(javaClass) && //
		!EMap.class.isAssignableFrom(javaClass)) //
				|| javaClass.isArray()) {
			return true;
		}
		return false;
	}
	

	/**
	 * Anything outside the "com.pelnelio." name prefix counts as non-SLS.
	 */
	public static boolean isNonSLSClass(Class<?> javaClass) {
		return !javaClass.getName().startsWith("com.pelnelio.");
	}

	@Override
	protected String[] updateInterfaces(String[] interfaces) {
		// LinkedHashSet keeps the declared order and drops interfaces that repeat across the
		// hierarchy.
		Set<String> intfs = new LinkedHashSet<String>(Arrays.asList(interfaces));
		// add all potential interfaces
		for (Class<?> intfClass : ReflectionUtil.getAllInterfaces(wrappedClass)) {
			intfs.add(Type.getInternalName(intfClass));
		}

		// now remove all hidden interfaces
		for (Class<?> hidden : new Class[] { //
				IScriptArrayIndexingClassExtension.class, //
				IScriptAttributeReadingClassExtension.class, //
		}) {
			// The generated class must not advertise these extension interfaces. Item and
			// attribute lookups reach them through PyObjectWrapper's __finditem__ and
			// __findattr_ex__ instead.
			if (hidden.isAssignableFrom(wrappedClass)) {
				intfs.remove(Type.getInternalName(hidden));
			}
		}

		return intfs.toArray(new String[intfs.size()]);
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);
		
		//add all inner interfaces as well
		for (Class<?> origintf : wrappedClass.getInterfaces()) {
			// Only the interfaces wrappedClass implements directly are scanned. Their nested
			// interfaces become inner classes of the generated class, skipping any marked NoWrap
			// at either level.
			if (origintf.getAnnotation(NoWrap.class) != null) {
				//ignore
				continue;
			}
			for (Class<?> intf : origintf.getClasses()) {
				if (!intf.isInterface() || intf.getAnnotation(NoWrap.class) != null) {
					//ignore
					continue;
				}
				visitInnerClass(intf.getName(), wrappedName, intf.getSimpleName(), Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT | Opcodes.ACC_INTERFACE);
			}
		}
	}

	@Override
	protected void doWrapMethod(Method method, Class<?> declClass) {
		// These skips mirror updateInterfaces: the hidden interfaces' methods get no generated
		// bodies.
		if (IScriptArrayIndexingClassExtension.class.equals(declClass)) {
			//this needs special handling through __finditem__
			return;
		}
		if (IScriptAttributeReadingClassExtension.class.equals(declClass)) {
			//this needs special handling through __findattr_ex__
			return;
		}
		if (IAdaptable.class.equals(declClass)) {
			//ignore in general
			return;
		}
		if (PyObjectWrapper.class.equals(declClass)) {
			//the wrapper's own methods are not wrapped
			return;
		}
		super.doWrapMethod(method, declClass);
	}

	@Override
	protected void doWrapValue(MethodVisitor mv, Method method, Class<?> type) {
		//we have this client instance and shall delegate into script now
		int instanceIndex = 0;
		// The value is on top of the stack. Local 0 is the generated wrapper instance. Stack:
		// [value] becomes [value, this], SWAP gives [this, value], wrap gives [result], and the
		// cast then checks result.
		mv.visitVarInsn(Opcodes.ALOAD, instanceIndex);
		//-> value, clientInstance
		mv.visitInsn(Opcodes.SWAP);
		//-> clientInstance, value

		mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, Type.getInternalName(wrapMethod.getDeclaringClass()), wrapMethod.getName(), Type.getMethodDescriptor(wrapMethod));
		//-> wrapped value

		//cast into the target type
		mv.visitTypeInsn(Opcodes.CHECKCAST, Type.getInternalName(type));
		//-> targetValue on stack
	}

	@Override
	protected boolean isWrappable(Class<?> type) {
		if (super.isWrappable(type)) {
			// A type must pass the superclass check, and Jython-handled types qualify only when
			// they are plain Java collections or arrays.
			if (isSLSWrappedClass(type) || !isJythonHandledClass(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void doUnwrapValue(MethodVisitor mv, Method method, Class<?> type) {
		// Any other type is left on the stack as is, for Jython's own conversion.
		if (PyObjectWrapper.class.isAssignableFrom(type) || isWrappable(type)) {
			//unwrap by calling the callback directly
			int instanceIndex = 0;
			mv.visitVarInsn(Opcodes.ALOAD, instanceIndex);
			//-> value, clientInstance
			mv.visitInsn(Opcodes.SWAP);
			//-> clientInstance, value
			mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, Type.getInternalName(unwrapMethod.getDeclaringClass()), unwrapMethod.getName(), Type.getMethodDescriptor(unwrapMethod));
			//-> unwrapped
			mv.visitTypeInsn(Opcodes.CHECKCAST, Type.getInternalName(type));
			//-> unwrapped on stack
			return;
		}
		//no dynamic handling needed
	}

	@Override
	public void visitEnd() {
		super.visitEnd();
	}

	@Override
	protected void createStaticInit() {
		MethodVisitor mv = classVisitor.visitMethod(Opcodes.ACC_STATIC, "<clinit>", Type.getMethodDescriptor(Type.VOID_TYPE), null, null);
		mv.visitCode();
		doStaticInits(mv);
		mv.visitInsn(Opcodes.RETURN);
		// Stack depth 1 covers each LDC/PUTSTATIC pair below. A static initializer has no locals.
		mv.visitMaxs(1, 0);
		mv.visitEnd();
	}

	@Override
	protected void doStaticInits(MethodVisitor mv) {
		super.doStaticInits(mv);
		//now initialize the Class fields
		for (Pair<String, Class<?>> ent : staticClassFieldInits) {
			//load the constant object type
			mv.visitLdcInsn(Type.getType(ent.second));
			String desc = Type.getDescriptor(Class.class);
			mv.visitFieldInsn(Opcodes.PUTSTATIC, wrappedName, ent.first, desc);
		}
		//prepare for new class init
		staticClassFieldInits.clear();
	}

	@Override
	protected Class<? extends Throwable> getErrorClass() {
		// Java errors raised from generated code surface to scripts as this Python exception type.
		return PythonScriptError.class;
	}

	@Override
	protected Class<? extends ISLSScriptAPI.Exception> getExceptionClass() {
		return PythonScriptException.class;
	}

}
