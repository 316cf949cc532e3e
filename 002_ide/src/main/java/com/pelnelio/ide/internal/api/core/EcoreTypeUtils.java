/*
 * Turns type names into EMF generic types and converts or copies EMF values. lookupGenericType
 * tries names in a fixed order: the built-in scalar names, then the two list names, then a
 * classifier from the package registry, and finally a Java class loaded through a bundle and
 * wrapped in a new data type. The singleton holds the fixed scalar types and a map of list types
 * keyed by element classifier, so list types come back as shared instances. copy and copyAll each
 * use a single copier and call copyReferences only after all copying is done.
 */
package com.pelnelio.ide.internal.api.core;

import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.util.EcoreIdentityCopier;
import com.pelnelio.ide.internal.core.Activator;

import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.osgi.framework.Bundle;

public class EcoreTypeUtils {
  
  // singleton
  public static EcoreTypeUtils INSTANCE = new EcoreTypeUtils();
  
  private EGenericType stringList;
  private EGenericType uriList;
  
  private EGenericType intGenericType;
  private EGenericType booleanGenericType;
  private EGenericType stringGenericType;
  private EGenericType uriGenericType;
  private EGenericType classGenericType;
  
  /**
   * One list generic type is kept per element classifier, so repeated createListType calls for the
   * same classifier return the same object.
   */
  private Map<EClassifier, EGenericType> listMap = new HashMap<EClassifier, EGenericType>();
  
  private EcoreTypeUtils() {
    // initialize the fixed well-known types
    intGenericType = EcoreFactory.eINSTANCE.createEGenericType();
    intGenericType.setEClassifier(EcorePackage.Literals.EINT);
    
    booleanGenericType = EcoreFactory.eINSTANCE.createEGenericType();
    booleanGenericType.setEClassifier(EcorePackage.Literals.EBOOLEAN);
    
    stringGenericType = EcoreFactory.eINSTANCE.createEGenericType();
    stringGenericType.setEClassifier(EcorePackage.Literals.ESTRING);
    
    uriGenericType = EcoreFactory.eINSTANCE.createEGenericType();
    uriGenericType.setEClassifier(IDEModelPackage.Literals.URI);
    
    classGenericType = EcoreFactory.eINSTANCE.createEGenericType();
    classGenericType.setEClassifier(EcorePackage.Literals.EJAVA_CLASS);
  }
  
  public EClassifier lookupClassifier(String uriString)  {
    
    URI uri = URI.createURI(uriString);
    // A string of the form namespace#Name loses its query and fragment here to give the package
    // namespace URI; the fragment is then used as the classifier name.
    URI nsURI = uri.trimQuery().trimFragment();
    
    EPackage pkg = EPackage.Registry.INSTANCE.getEPackage(nsURI.toString());
    if (pkg == null) 
      return null;
    
    return pkg.getEClassifier(uri.fragment());
    
  }
  
  public EGenericType lookupGenericType(String typeName) {
    return lookupGenericType((Bundle)null, typeName);
  }
  
  public EGenericType lookupGenericType(String bundleId, String typeName) {
    // A null or empty bundle id is handled the same way as having no bundle.
    if (bundleId == null || bundleId.isEmpty()) {
      return lookupGenericType((Bundle)null, typeName);
    }
    return lookupGenericType(Platform.getBundle(bundleId), typeName);
  }
  
  /**
   * typeName must not be null, since equals is called on it. The names are matched
   * case-sensitively and checked in the order below, so a model classifier can never shadow a
   * built-in name.
   */
  public EGenericType lookupGenericType(Bundle bundle, String typeName) {
    
    // some well-known types
    
    if (typeName.equals("int"))
      return intGenericType;
    
    if (typeName.equals("boolean")) 
      return booleanGenericType;
    
    if (typeName.equals("string")) 
      return stringGenericType;
    
    if (typeName.equals("uri")) 
      return uriGenericType;
    
    if (typeName.equals("class")) 
      return classGenericType;
    
    // list types, created lazily
    
    if (typeName.equals("stringList")) {
      // The first request builds the type through createListType, which also stores it in listMap,
      // so a later createListType(ESTRING) call returns this same instance.
      if (stringList == null) 
        stringList = createListType(EcorePackage.Literals.ESTRING);
      return stringList;
    }
    
    if (typeName.equals("uriList")) {
      if (uriList == null) 
        uriList = createListType(IDEModelPackage.Literals.URI);
      return uriList;
    }
    
    // see if it's an EClass or EDataType out of the model
    
    EClassifier classifier = lookupClassifier(typeName);
    
    if (classifier != null) {
      // Unlike the fixed types, each call here creates a new generic type, so callers get distinct
      // objects.
      EGenericType typ = EcoreFactory.eINSTANCE.createEGenericType();
      typ.setEClassifier(classifier);
      return typ;
    }

    // finally try looking up a data class
    
    try {

      // As a last resort the name is treated as a Java class name, and the class is wrapped in an
      // EDataType that has no name set.
      Class<?> klass = ClassUtils.loadClass(bundle, typeName, Object.class);
      EDataType dt = EcoreFactory.eINSTANCE.createEDataType();
      dt.setInstanceClass(klass);
      EGenericType typ = EcoreFactory.eINSTANCE.createEGenericType();
      typ.setEClassifier(dt);
      return typ;

    } catch (ClassNotFoundException e) {
      // An unresolvable name is logged and null is returned, so callers must handle null.
      Activator.reporter.logError("unknown setting type: " + typeName, e);
      return null;
    } 

  }
  
  public EGenericType createListType(EClassifier elementType) {

    EGenericType listType = listMap.get(elementType);

    if (listType == null) {
          
      listType = EcoreFactory.eINSTANCE.createEGenericType();
      listType.setEClassifier(EcorePackage.Literals.EE_LIST);
      EGenericType argType = EcoreFactory.eINSTANCE.createEGenericType();
      argType.setEClassifier(elementType);
      // There is exactly one type argument, which getListElementType reads back at index 0.
      listType.getETypeArguments().add(argType);
      listMap.put(elementType, listType);
    }
    
    return listType;
  }
  
  public EClassifier getListElementType(EGenericType listType) {
    if (listType == null)
      throw new IllegalArgumentException("null type");
    // For types built by createListType the raw type is EE_LIST, whose instance class is EList, so
    // this check passes.
    Class<?> klass = listType.getERawType().getInstanceClass();
    if (!EList.class.equals(klass)) 
      throw new IllegalArgumentException("not an EList");
    return listType.getETypeArguments().get(0).getEClassifier();
  }
  
  public static URI toEmfURI(java.net.URI uri) {
    return URI.createURI(uri.toString());
  }
  
  public static java.net.URI fromEmfURI(URI uri) {
    try {
      // An EMF URI string that java.net.URI cannot parse becomes an IllegalArgumentException
      // wrapping the syntax error.
      return new java.net.URI(uri.toString());
    } catch (URISyntaxException x) {
      throw new IllegalArgumentException(x);
    }
  }
  
  public static <T extends EObject> T copy(T eObject) {
    EcoreIdentityCopier copier = new EcoreIdentityCopier();
    EObject result = copier.copy(eObject);
    // References are resolved only after the copy exists, so references between copied objects
    // point at the copies.
    copier.copyReferences();
    return (T) result;
  }
  
  public static <T> Collection<T> copyAll(Collection<? extends T> eObjects) {
    EcoreIdentityCopier copier = new EcoreIdentityCopier();
    // Using one copier for the whole collection lets references between its elements resolve to
    // each other's copies.
    Collection<T> result = copier.copyAll(eObjects);
    copier.copyReferences();
    return result;
  }
  
}
