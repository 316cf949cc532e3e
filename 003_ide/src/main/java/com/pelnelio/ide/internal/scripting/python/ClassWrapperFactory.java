package com.pelnelio.ide.internal.scripting.python;

import com.pelnelio.foundation.lang.ReflectionUtil;
import com.pelnelio.ide.core.ScriptReferenced;
import com.pelnelio.ide.internal.api.core.ClassUtils;
import com.pelnelio.ide.internal.api.scripting.core.IScriptArrayIndexingClassExtension;
import com.pelnelio.ide.internal.api.scripting.core.IScriptAttributeReadingClassExtension;
import com.pelnelio.ide.scripting.core.scripting.ISLSScriptAPI;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoScript;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoUnwrap;
import com.pelnelio.ide.scripting.core.scripting.annotations.NoWrap;
import com.pelnelio.ide.scripting.core.scripting.annotations.ScriptName;
import com.pelnelio.ide.scripting.core.scripting.annotations.Wrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.emf.ecore.EObject;
import org.python.objectweb.asm.AnnotationVisitor;
import org.python.objectweb.asm.Attribute;
import org.python.objectweb.asm.ClassReader;
import org.python.objectweb.asm.ClassVisitor;
import org.python.objectweb.asm.ClassWriter;
import org.python.objectweb.asm.FieldVisitor;
import org.python.objectweb.asm.Label;
import org.python.objectweb.asm.MethodVisitor;
import org.python.objectweb.asm.Opcodes;
import org.python.objectweb.asm.Type;
import org.python.objectweb.asm.util.TraceClassVisitor;

/**
 * Generates a copy of a Java class with ASM in which the superclass is replaced, methods delegate
 * to the object held in a field of that superclass, and public static fields are mirrored.
 * Subclasses choose the error and exception classes and how values are translated.
 */
public abstract class ClassWrapperFactory extends ClassVisitor {

	private static boolean DEBUG = false;
	private static int generation;

	private static Queue<Class<?>> wrapQueue = new LinkedBlockingQueue<Class<?>>();
	private static Set<String> classNames = new HashSet<String>();
	protected ClassWriter classWriter;
	protected ClassVisitor classVisitor;
	private ClassReader classReader;
	protected String wrappedName;
	protected Class<?> wrappedClass;
	private Class<?> newSuperClass;
	private Field wrappedField;
	protected Set<String> visitedFields;
	protected Set<Field> visibleStaticFields;
	protected RuntimeClassLoader classLoader;
	private byte[]contents;

	public ClassWrapperFactory(RuntimeClassLoader classLoader) {
		super(Opcodes.ASM9);
		this.classLoader = classLoader;
	}

	/**
	 * Wrap the provided class.
	 *
	 * @param javaClass       the Java class being wrapped
	 * @param newSuperClass   the super class to apply
	 * @param wrappedField    a field of the new super class that holds the wrapped Java object
	 */
	public void wrap(Class<?> javaClass, Class<?> newSuperClass, Field wrappedField) throws IOException {
		if (DEBUG) System.out.println("*** wrapping " + javaClass);

		this.newSuperClass = newSuperClass;
		this.wrappedField = wrappedField;

		wrappedField.setAccessible(true);

		ScriptName scriptName = ClassUtils.findAnnotation(ScriptName.class, javaClass, false);
		if (scriptName == null) {
			wrappedName = javaClass.getName();
			// The regex is greedy and its dot matches any character, so everything up to the last
			// "scripting" plus one character is dropped. For example,
			// com.pelnelio.ide.scripting.core.Foo becomes core.Foo and then sls_core_Foo. A name
			// without "scripting" only gets the prefix.
			wrappedName = wrappedName.replaceAll("(.*)scripting.", "");
			wrappedName = "sls." + wrappedName;
			wrappedName = wrappedName.replace('.', '_');
		} else {
			wrappedName = scriptName.value();
		}

		synchronized (classNames) {
			// Names are unique across all factories. A clash takes its suffix from one global
			// counter, so a second sls_core_Foo may become sls_core_Foo$3 rather than $1.
			if (!classNames.add(wrappedName)) {
				wrappedName += "$" + (++generation);
				classNames.add(wrappedName);
			}
		}

		this.wrappedClass = javaClass;
		visitedFields = new HashSet<String>();
		visibleStaticFields = new HashSet<Field>();

		String classPath = wrappedClass.getName().replace('.', '/') + ".class";
		// getResourceAsStream resolves relative to the class's package, so only the simple file
		// name is kept. Nested classes keep their $ form, as in Outer$Inner.class.
		classPath = classPath.substring(classPath.lastIndexOf('/')+1);
		InputStream stream = wrappedClass.getResourceAsStream(classPath);
		classReader = new ClassReader(stream);
		classReader.accept(this, 0);
		stream.close();
		
		// contents outlives the reset below and is what getContent returns.
		contents = classWriter.toByteArray();

		classVisitor = null;
		classWriter = null;
		classReader = null;

		visitedFields = null;
	}
	
	public byte [] getContent() {
		return contents;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		if (DEBUG) {
			classVisitor = new TraceClassVisitor(classWriter, new PrintWriter(System.out));
		} else {
			classVisitor = classWriter;
		}
		// The copy is always public and its superclass is replaced by newSuperClass; only the
		// interface list can be changed, through updateInterfaces. The version is at least V1_6,
		// since wrapWrappedMethod emits compressed (F_SAME1) frames.
		classVisitor.visit(Math.max(version, Opcodes.V1_6), Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, wrappedName, signature, Type.getInternalName(newSuperClass), updateInterfaces(interfaces));
	}

	protected String[] updateInterfaces(String[] interfaces) {
		return interfaces;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		return classVisitor.visitAnnotation(desc, visible);
	}

	@Override
	public void visitAttribute(Attribute attr) {
		classVisitor.visitAttribute(attr);
	}

	@Override
	public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
		// Static fields with a constant value and non-public static fields are copied verbatim.
		// Public and protected instance fields are only marked as visited, so wrapFields skips them;
		// private instance fields are dropped.
		if ((access & (Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC)) == (Opcodes.ACC_STATIC | Opcodes.ACC_PUBLIC) && value == null) {
			// Other public static fields are declared by doWrapField and copied in the static initializer.
			return null;
		}
		if ((access & Opcodes.ACC_STATIC) != 0) {
			visitedFields.add(name);
			return classVisitor.visitField(access, name, desc, signature, value);
		} else if ((access & (Opcodes.ACC_PUBLIC + Opcodes.ACC_PROTECTED)) != 0) {
			visitedFields.add(name);
			return null;
		}
		return null;
	}

	@Override
	public void visitInnerClass(String name, String outerName, String innerName, int access) {
		// Anonymous classes have no inner name, and non-public inner classes are not exposed.
		if (innerName == null) {
			return;
		}
		if ((access & Opcodes.ACC_PUBLIC) == 0) {
			return;
		}
		try {
			Class<?> inner = classLoader.loadClass(name.replace('/', '.'));
			if (inner.getAnnotation(NoWrap.class) != null) {
				return;
			}
			// An inner class's own InnerClasses attribute lists itself and its outer class, so
			// without this guard wrapping would recurse forever. The queue is shared by all
			// factories and holds every class currently being wrapped.
			if (wrapQueue.contains(inner)) {
				return;
			}
			try {
				wrapQueue.add(inner);
				// Each inner class gets a fresh factory of the same subclass, so that subclass
				// needs a public constructor taking only a RuntimeClassLoader.
				ClassWrapperFactory innerFactory = this.getClass().getConstructor(RuntimeClassLoader.class).newInstance(classLoader);
				Class<?> innerWrapped = innerFactory.wrap(inner);
				if (innerWrapped != null) {
					doHandleInnerClass(innerName, access, inner, innerWrapped);
				}
			} finally {
				wrapQueue.remove(inner);
			}
		} catch (Exception e) {
			// A failing inner class is logged and dropped; the outer class is still generated.
			Activator.reporter.logError("Failed to wrap inner class: " + innerName, e);
		}
	}

	protected void doHandleInnerClass(String innerName, int access, Class<?> inner, Class<?> innerWrapped) {
		if (DEBUG) System.out.println("wrapped inner: " + innerWrapped + " as " + innerName);

		classVisitor.visitInnerClass(innerWrapped.getName().replace('.', '/'), wrappedName, innerName, access);
	}

	protected Class<?> wrap(Class<?> javaClass) throws Exception {
		// Interfaces are returned unchanged, and so is the original class when the generated bytes
		// fail to load.
		if (javaClass.isInterface()) {
			return javaClass;
		}
		if (javaClass.getName().startsWith("com.pelnelio.")) {
			if (ClassUtils.findAnnotation(ScriptReferenced.class, javaClass, true) == null) {
				// This is only a warning, and the class is wrapped anyway. EObject implementations
				// are exempt.
				if (!EObject.class.isAssignableFrom(javaClass)) {
					Activator.reporter.logWarning("Possible missing @ScriptReferenced", new Exception("Class " + javaClass + " is exposed to script but has no @ScriptReferenced in its hierarchy"));
				}
			}
		}
		doWrapClass(javaClass);
		// Relies on doWrapClass having run wrap(Class, Class, Field), which sets wrappedName and
		// the contents returned by getContent.
		classLoader.registerClass(wrappedName, getContent());
		try {
			return classLoader.loadClass(wrappedName);
		} catch(ClassFormatError e) {
			e.printStackTrace();
		}

		return javaClass;
	}

	protected abstract void doWrapClass(Class<?> javaClass) throws Exception;

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		// No original method bodies are copied; every method comes from extendWrappedClass.
		return null;
	}

	@Override
	public void visitOuterClass(String owner, String name, String desc) {
		classVisitor.visitOuterClass(owner, name, desc);
	}

	@Override
	public void visitSource(String source, String debug) {
		classVisitor.visitSource(source, debug);
	}

	@Override
	public void visitEnd() {
		// Must run before createStaticInit, because field wrapping fills visibleStaticFields,
		// which the static initializer consumes.
		extendWrappedClass();
		createStaticInit();
		classVisitor.visitEnd();
		super.visitEnd();
	}

	protected void extendWrappedClass() {
		Set<String> visited = new HashSet<String>();
		wrapMethods(wrappedClass, visited);
		wrapFields(wrappedClass);
		// Constructors mirror the public constructors of newSuperClass, not those of the wrapped
		// class.
		for (Constructor<?> constructor : newSuperClass.getConstructors()) {
			addConstructor(constructor);
		}
	}

	private void addConstructor(Constructor<?> constructor) {
		String descr = Type.getConstructorDescriptor(constructor);
		if (DEBUG) System.out.println("wrapping constructor " + descr);
		MethodVisitor mv = classVisitor.visitMethod(Opcodes.ACC_PUBLIC, "<init>", descr, null, null);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		Class<?>[] parTypes = constructor.getParameterTypes();
		for (int i= 0; i<parTypes.length; i++) {
			// Slot 0 holds this, and arguments follow from slot 1.
			mv.visitVarInsn(getLoadOpcode(parTypes[i]), i+1);
		}
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(newSuperClass), "<init>", descr);
		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(parTypes.length, parTypes.length);
		mv.visitEnd();
	}

	/**
	 * Wrap all eligible methods of the given class and of all
	 * its super classes and super interfaces.
	 *
	 * @param klass
	 * @param visited
	 */
	protected final void wrapMethods(Class<?> klass, Set<String> visited) {
		if (klass == null) {
			return;
		}
		// Methods declared by Object are never wrapped.
		if (klass.equals(Object.class)) {
			return;
		}
		// Declared methods are handled before superclasses and interfaces, so the most derived
		// version of each name and descriptor wins.
		for (Method method : klass.getDeclaredMethods()) {
			wrapMethod(method, visited);
		}
		wrapMethods(klass.getSuperclass(), visited);
		for (Class<?> intf : klass.getInterfaces()) {
			wrapMethods(intf, visited);
		}
	}

	/**
	 * Wrap the given method if it is public and not static, final or native, not
	 * final in the new superclass and not contained in the visited set.
	 *
	 * @param method
	 * @param visited
	 */
	protected final void wrapMethod(Method method, Set<String> visited) {
		if (method.getName().equals("<init>")) {
			return;
		}
		if (method.getName().equals("<clinit>")) {
			return;
		}
		if ((method.getModifiers() & (Modifier.PRIVATE | Modifier.STATIC | Modifier.FINAL | Modifier.NATIVE)) != 0) {
			return;
		}
		if (!Modifier.isPublic(method.getModifiers())) {
			return;
		}
		// Methods declared by Object are not wrapped where a subclass overrides them either.
		if (ClassUtils.findDeclaredMethod(Object.class, method.getName(), method.getParameterTypes()) != null) {
			return;
		}
		Method superMethod = ClassUtils.findDeclaredMethod(newSuperClass, method.getName(), method.getParameterTypes());
		if (superMethod != null && Modifier.isFinal(superMethod.getModifiers())) {
			return;
		}
		String descr = Type.getMethodDescriptor(method);
		String key = method.getName() + ':' + descr;
		if (visited.contains(key)) {
			return;
		}
		// The default doWrapMethod ignores sourceClass; subclasses may use it.
		Class<?> sourceClass = getMethodSourceClass(method);
		doWrapMethod(method, sourceClass);
		// The key is recorded even when doWrapMethod skips the method, so a @NoScript override
		// also hides inherited versions.
		visited.add(key);
	}

	/**
	 * Find the interface or super class that also declares the given method,
	 * falling back to the method's declaring class.
	 *
	 * @param method
	 * @return the class the method originates from
	 */
	private Class<?> getMethodSourceClass(Method method) {
		Class<?> declClass = method.getDeclaringClass();
		boolean changed = false;
		for (Class<?> intf : declClass.getInterfaces()) {
			try {
				// getMethod throws NoSuchMethodException rather than returning null, so a miss
				// ends up in the catch. If several interfaces declare the method, the last one in
				// getInterfaces order is kept.
				if (intf.getMethod(method.getName(), method.getParameterTypes()) != null) {
					declClass = intf;
					changed = true;
				}
			} catch (Exception e) {
				// ignore
			}
		}
		if (changed) {
			// we've found an interface
			return declClass;
		}
		Class<?> superClass = declClass;
		// Walks up to and including Object, keeping the topmost class whose public methods,
		// inherited ones included, match.
		while (superClass != null && superClass != Object.class) {
			superClass = superClass.getSuperclass();
			try {
				if (superClass != null) {
					if (superClass.getMethod(method.getName(), method.getParameterTypes()) != null) {
						declClass = superClass;
						changed = true;
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return declClass;
	}

	protected void doWrapMethod(Method method, Class<?> sourceClass) {
		if (method.getAnnotation(NoScript.class) != null) return;
		wrapWrappedMethod(method);
	}

	/**
	 * wrap (overwritten) super methods directly invoke the respective method
	 * in the superclass
	 *
	 * @param method
	 */
	protected final void wrapSuperMethod(Method method) {
		String descr = Type.getMethodDescriptor(method);
		if (DEBUG) System.out.println("wrapping super." + method.getName() + ": " + descr);
		Class<?>[] exceptionTypes = method.getExceptionTypes();
		String[] excs = new String[exceptionTypes.length];
		for (int i= 0; i<excs.length; i++) {
			excs[i] = Type.getInternalName(exceptionTypes[i]);
		}
		MethodVisitor mv = classVisitor.visitMethod(method.getModifiers() & ~Opcodes.ACC_ABSTRACT, method.getName(), descr, null, excs);
		mv.visitCode();
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		Class<?>[] parTypes = method.getParameterTypes();
		for (int i= 0; i<parTypes.length; i++) {
			mv.visitVarInsn(getLoadOpcode(parTypes[i]), i+1);
		}
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(wrappedClass), method.getName(), descr);
		mv.visitInsn(getReturnInsn(method.getReturnType()));
		mv.visitMaxs(parTypes.length, parTypes.length);
		mv.visitEnd();
	}

	/**
	 * Wrap a method and let the resulting method delegate to the corresponding
	 * method of the wrapped item.
	 *
	 * @param method
	 * @param flags
	 */
	protected final void wrapWrappedMethod(Method method, int flags) {
		String descr = Type.getMethodDescriptor(method);
		if (DEBUG) System.out.println("wrapping " + method.getName() + ": " + descr);
		Class<?>[] exceptionTypes = method.getExceptionTypes();
		String[] excs = new String[exceptionTypes.length];
		for (int i= 0; i<excs.length; i++) {
			excs[i] = Type.getInternalName(exceptionTypes[i]);
		}

		MethodVisitor mv = classVisitor.visitMethod(flags, method.getName(), descr, null, excs);
		mv.visitCode();
		Label startLabel = new Label();
		Label endLabel = new Label();
		Label runtimeExceptionHandlerLabel = new Label();
		Label throwableHandlerLabel = new Label();
		// Table order matters: the JVM uses the first matching handler. RuntimeException must
		// therefore come before the Throwable catch-all, which then sees only checked exceptions
		// and errors.
		mv.visitTryCatchBlock(startLabel, endLabel, runtimeExceptionHandlerLabel, Type.getInternalName(RuntimeException.class));
		mv.visitTryCatchBlock(startLabel, endLabel, throwableHandlerLabel, Type.getInternalName(Throwable.class));
		mv.visitLabel(startLabel);
		mv.visitVarInsn(Opcodes.ALOAD, 0);
		int localIdx = 1;
		
		// push wrapped item on stack
		mv.visitFieldInsn(Opcodes.GETFIELD, Type.getInternalName(newSuperClass), wrappedField.getName(), Type.getDescriptor(wrappedField.getType()));

		// cast wrapped item to the interface/class declaring the method; a method of a class the
		// wrapper can't reach (e.g. an anonymous class) is called through the type it comes from
		Class<?> owner = Modifier.isPublic(method.getDeclaringClass().getModifiers()) ? method.getDeclaringClass() : getMethodSourceClass(method);
		String declaringClassInternalName = Type.getInternalName(owner);
		// The wrapped field may be declared with a wider type than the method's declaring class.
		mv.visitTypeInsn(Opcodes.CHECKCAST, declaringClassInternalName);

		// push parameters
		Class<?>[] parTypes = method.getParameterTypes();
		for (int i= 0; i<parTypes.length; i++) {
			mv.visitVarInsn(getLoadOpcode(parTypes[i]), localIdx);
			localIdx += Type.getType(parTypes[i]).getSize(); // long and double take two slots
			// Unwrapping applies only to interface-typed parameters without @NoUnwrap whose type
			// lacks @NoWrap.
			if (parTypes[i].isInterface() &&
					!ReflectionUtil.hasAnnotation(NoUnwrap.class, method.getParameterAnnotations()[i]) &&
					isWrappable(parTypes[i])
			) {
				doUnwrapValue(mv, method, parTypes[i]);
			}
		}
		// invoke the method
		mv.visitMethodInsn(Modifier.isInterface(owner.getModifiers()) ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL, declaringClassInternalName, method.getName(), descr);
		// The result is wrapped only for interface return types when neither the method nor the
		// type carries @NoWrap.
		if (method.getReturnType().isInterface() &&
				!ReflectionUtil.hasAnnotation(NoWrap.class, method.getAnnotations()) &&
				isWrappable(method.getReturnType())
		) {
			doWrapValue(mv, method, method.getReturnType());
		}

		mv.visitInsn(getReturnInsn(method.getReturnType()));

		// catch RuntimeException and wrap it in an error
		mv.visitLabel(endLabel);
		// The exception slot follows the last parameter slot and is reused by both handlers.
		final int excIdx = localIdx++;
		mv.visitLabel(runtimeExceptionHandlerLabel);
		// Each handler starts with unchanged locals and only the caught exception on the stack.
		mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Type.getInternalName(RuntimeException.class)});
		mv.visitVarInsn(Opcodes.ASTORE, excIdx);

		Class<?> errorClass = getErrorClass();
		mv.visitTypeInsn(Opcodes.NEW, Type.getInternalName(errorClass));
		mv.visitInsn(Opcodes.DUP);
		mv.visitVarInsn(Opcodes.ALOAD, excIdx);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(errorClass), "<init>", Type.getMethodDescriptor(Type.VOID_TYPE, new Type[] {Type.getType(Throwable.class)}));

		mv.visitInsn(Opcodes.ATHROW);

		// catch other Throwables and wrap them in an exception
		mv.visitLabel(throwableHandlerLabel);
		mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Type.getInternalName(Throwable.class)});
		mv.visitVarInsn(Opcodes.ASTORE, excIdx);

		final Class<? extends ISLSScriptAPI.Exception> exceptionClass = getExceptionClass();
		mv.visitTypeInsn(Opcodes.NEW, Type.getInternalName(exceptionClass));
		mv.visitInsn(Opcodes.DUP);
		mv.visitVarInsn(Opcodes.ALOAD, excIdx);
		mv.visitMethodInsn(Opcodes.INVOKESPECIAL, Type.getInternalName(exceptionClass), "<init>", Type.getMethodDescriptor(Type.VOID_TYPE, new Type[] {Type.getType(Throwable.class)}));
		mv.visitInsn(Opcodes.ATHROW);

		mv.visitMaxs(localIdx + 2, localIdx); // +2 = ext. stack for new Throwable
		mv.visitEnd();
	}

	/**
	 * @return the error class used to wrap RuntimeExceptions thrown by wrapped methods
	 */
	protected abstract Class<? extends Throwable> getErrorClass();

	/**
	 * @return the exception class used to wrap other Throwables thrown by wrapped methods
	 */
	protected abstract Class<? extends ISLSScriptAPI.Exception> getExceptionClass();

	/**
	 * After the "wrapped" method has been invoked, translate the value on top
	 * of the stack and put a translated result back on the stack.
	 * 
	 * @param mv
	 * @param method
	 * @param type
	 */
	protected void doWrapValue(MethodVisitor mv, Method method, Class<?> type) {
	}

	/**
	 * Before the "wrapped" method is invoked, translate the value on top
	 * of the stack and put a translated result back on the stack.
	 * 
	 * @param mv
	 * @param method
	 * @param type
	 */
	protected void doUnwrapValue(MethodVisitor mv, Method method, Class<?> type) {
	}

	/**
	 * Wrap a method and let the resulting method delegate to the corresponding
	 * method of the wrapped item.
	 *
	 * @param method
	 */
	protected final void wrapWrappedMethod(Method method) {
		// The abstract flag is cleared because the generated method has a body.
		// Opcodes.ACC_ABSTRACT and Modifier.ABSTRACT share the same bit.
		wrapWrappedMethod(method, method.getModifiers() & ~Opcodes.ACC_ABSTRACT);
	}

	private int getLoadOpcode(Class<?> t) {
		// The JVM keeps boolean, byte, char and short in int slots, so they share ILOAD, and
		// likewise IRETURN below.
		if (t == boolean.class || t == int.class || t == short.class || t == byte.class || t == char.class) {
			return Opcodes.ILOAD;
		}
		if (t == long.class) {
			return Opcodes.LLOAD;
		}
		if (t == float.class) {
			return Opcodes.FLOAD;
		}
		if (t == double.class) {
			return Opcodes.DLOAD;
		}
		return Opcodes.ALOAD;
	}

	private int getReturnInsn(Class<?> t) {
		if (t == void.class) {
			return Opcodes.RETURN;
		}
		if (t == boolean.class || t == int.class || t == short.class || t == byte.class || t == char.class) {
			return Opcodes.IRETURN;
		}
		if (t == long.class) {
			return Opcodes.LRETURN;
		}
		if (t == float.class) {
			return Opcodes.FRETURN;
		}
		if (t == double.class) {
			return Opcodes.DRETURN;
		}
		return Opcodes.ARETURN;
	}

	/**
	 * Wrap the declared fields of the given class, all of its
	 * super interfaces and all of its super classes.
	 *
	 * @param klass
	 */
	protected final void wrapFields(Class<?> klass) {
		if (klass == null) {
			return;
		}
		if (klass.equals(Object.class)) {
			return;
		}
		for (Field field : klass.getDeclaredFields()) {
			wrapField(field);
		}
		// Unlike wrapMethods, this searches interfaces before superclasses; the first field with a
		// given name wins.
		for (Class<?> intf : klass.getInterfaces()) {
			wrapFields(intf);
		}
		wrapFields(klass.getSuperclass());
	}

	protected final void wrapField(Field field) {
		if (visitedFields.contains(field.getName())) {
			return;
		}
		if (field.getAnnotation(NoScript.class) != null) {
			return;
		}
		doWrapField(field);
		// The name is marked even when doWrapField declares nothing, so a same-named field further
		// up is not considered.
		visitedFields.add(field.getName());
	}

	/**
	 * Wrap the given Field. The default implementation declares public
	 * static fields in the wrapper class and copies their values in the
	 * static initializer.
	 *
	 * @param field
	 */
	protected void doWrapField(Field field) {
		String descriptor = Type.getDescriptor(field.getType());
		if (Modifier.isStatic(field.getModifiers())) {
			if (Modifier.isPublic(field.getModifiers())) {
				FieldVisitor fv;
				if (field.getType().isPrimitive()) {
					Object object;
					try {
						// Reading a static field initializes its declaring class if needed.
						// Primitives become constant values, and a failed read skips the field
						// entirely.
						object = field.get(null);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					fv = classVisitor.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, field.getName(), descriptor, null, object);
				} else {
					// Reference fields get no constant value; the static initializer copies their
					// value, and that of primitive fields too.
					fv = classVisitor.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC, field.getName(), descriptor, null, null);
				}
				visibleStaticFields.add(field);
				fv.visitEnd();
			}
		}
	}

	/**
	 * @param type
	 * @return true if the given Class is wrappable
	 */
	protected boolean isWrappable(Class<?> type) {
		// @NoWrap takes precedence over @Wrap, and any other interface counts as wrappable.
		if (type.getAnnotation(NoWrap.class) != null) {
			return false;
		}
		if (type.getAnnotation(Wrap.class) != null || type.isInterface() ||
				IScriptArrayIndexingClassExtension.class.isAssignableFrom(type) ||
				IScriptAttributeReadingClassExtension.class.isAssignableFrom(type)
		) {
			return true;
		}
		return false;
	}

	protected void createStaticInit() {
		int access = Opcodes.ACC_STATIC;
		String desc = Type.getMethodDescriptor(Type.VOID_TYPE, new Type[0]);
		String signature = null;
		// Always emitted, even when no field needs copying.
		MethodVisitor mv = classVisitor.visitMethod(access, "<clinit>", desc, signature, null);
		mv.visitCode();

		doStaticInits(mv);

		mv.visitInsn(Opcodes.RETURN);
		mv.visitMaxs(1, 0);
		mv.visitEnd();
	}

	protected void doStaticInits(MethodVisitor mv) {
		for (Field field : visibleStaticFields) {
			String descriptor = Type.getDescriptor(field.getType());
			// Values are read from the declaring class when the wrapper class is initialized, not
			// when it is generated.
			mv.visitFieldInsn(Opcodes.GETSTATIC, Type.getInternalName(field.getDeclaringClass()), field.getName(), descriptor);
			mv.visitFieldInsn(Opcodes.PUTSTATIC, wrappedName, field.getName(), descriptor);
		}
		visibleStaticFields.clear();
	}


}
