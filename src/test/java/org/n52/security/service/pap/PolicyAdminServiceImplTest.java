/*
 * Before each test, a PolicySet "set" is bound under "root/set" in a new temporary folder used as
 * Context.PROVIDER_URL. The set holds the Policy "p1" and the PolicySet "inner", which holds "p3".
 * Tests read the tree back through PolicyAdminServiceImpl, including through a second instance,
 * and resolve child paths by ID into nested sets.
 */
package org.n52.security.service.pap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicySet;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PolicyAdminServiceImplTest {

  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private Hashtable mEnv = new Hashtable();

  private PolicyAdminServiceImpl mService;

  private Name mPath;

  @Before
  public void setUp() throws Exception {
    mEnv.put(Context.PROVIDER_URL, mFolder.getRoot().getPath());
    mService = new PolicyAdminServiceImpl(mEnv);
    // The CompositeName has the two components root and set.
    mPath = new PolicyReferenceParser().parse("root/set");
    List lInner = new ArrayList();
    lInner.add(new Policy(URI.create("p3")));
    List lChildren = new ArrayList();
    lChildren.add(new Policy(URI.create("p1")));
    lChildren.add(new PolicySet(URI.create("inner"), lInner));
    mService.add(mPath, new PolicySet(URI.create("set"), lChildren));
  }

  @Test
  public void testGetPolicyAfterRestart() throws Exception {
    // A second instance on the same folder finds the set, so the bound policies persist in the
    // folder rather than in the first instance.
    PolicyAdminServiceImpl lRestarted = new PolicyAdminServiceImpl(mEnv);
    assertEquals(URI.create("set"), lRestarted.getPolicy(mPath).getId());
    AbstractPolicy[] lChildren = lRestarted.getPolicies(mPath);
    assertEquals(2, lChildren.length);
    // Children keep their insertion order: p1 first, inner second.
    assertEquals(URI.create("inner"), lChildren[1].getId());
    assertEquals(1, ((PolicySet) lChildren[1]).getChildren().size());
  }

  @Test
  public void testGetPathsLookUpChildren() throws Exception {
    Name[] lPaths = mService.getPaths(mPath);
    assertEquals("root/set/p1", lPaths[0].toString());
    assertEquals("root/set/inner", lPaths[1].toString());
    assertTrue(mService.getPolicy(lPaths[0]) instanceof Policy);
    assertEquals(URI.create("inner"), mService.getPolicy(lPaths[1]).getId());
    // root/set/inner/p3 is two levels below the bound set and must resolve through inner to p3.
    assertEquals(URI.create("p3"), mService.getPolicy(mService.getPaths(lPaths[1])[0]).getId());
    // A plain Policy has no children, so asking for them gives an empty array, not an error.
    assertEquals(0, mService.getPolicies(lPaths[0]).length);
  }

  @Test
  public void testUpdateAndDelete() throws Exception {
    mService.update(mPath, new Policy(URI.create("replacement")));
    assertEquals(URI.create("replacement"), mService.getPolicy(mPath).getId());
    mService.delete(mPath);
    try {
      mService.getPolicy(mPath);
      fail("deleted policy found");
    } catch (NameNotFoundException e) {
      // expected
    }
  }

  @Test
  public void testErrors() throws Exception {
    // The set exists but has no child "unknown", so the name is reported as not bound.
    Name lUnknown = new PolicyReferenceParser().parse("root/set/unknown");
    try {
      mService.getPolicy(lUnknown);
      fail("unknown child found");
    } catch (NameNotFoundException e) {
      // expected
    }
    try {
      mService.add(mPath, new Policy(URI.create("again")));
      fail("bound twice");
    } catch (NameAlreadyBoundException e) {
      // expected
    }
    try {
      mService.add(new PolicyReferenceParser().parse("ref"), new PolicyReference(URI.create("p1")));
      fail("PolicyReference added");
    } catch (IllegalArgumentException e) {
      // expected
    }
    try {
      // A rejected update must leave the old set bound under the path.
      mService.update(mPath, new PolicyReference(URI.create("p1")));
      fail("PolicyReference bound by update");
    } catch (IllegalArgumentException e) {
      assertEquals(URI.create("set"), mService.getPolicy(mPath).getId());
    }
  }
}
