package com.pelnelio.ide.internal.project.ui;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A property tester for testing resources (that are not projects) that are linked.
 */
public class CopyableFileTester extends PropertyTester {

  /**
   * Called to test the receiver against the arguments. Returns true if the
   * property could be successfully tested; returns false otherwise.
   * 
   * @param receiver the receiver of the property test - must be an adaptable
   * @param property the property to test - which must be "isCopyableFile" (no namespace)
   * @param args additional arguments to the test (only used when the property being
   *        tested takes arguments)
   * @param expectedValue the expected value of the property (<tt>Boolean.TRUE</tt> or
   *        <tt>Boolean.FALSE</tt>), or <code>null</code> if the property is not
   *        being tested against an expected value.
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    // Any other property, or a receiver that is not adaptable, yields false. expectedValue and
    // args are not consulted.
    if (property.equals("isCopyableFile") && receiver instanceof IAdaptable) {
      IResource res = ((IAdaptable) receiver).getAdapter(IResource.class);
      if (res != null) {
        // CHECK_ANCESTORS makes files under a linked folder count too. Projects are excluded even
        // when linked.
        if (res.isLinked(IResource.CHECK_ANCESTORS) && !(res instanceof IProject)) {
          return true;
        }
      }
    }
    return false;
  }
}
