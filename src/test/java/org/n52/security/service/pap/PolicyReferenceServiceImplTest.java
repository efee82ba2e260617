/*
 * Exercises PolicyReferenceServiceImpl, which maps reference IDs to policy paths with expiry
 * dates. It keeps them in a refs.ser file in a temporary folder, enforces a maximum count, and
 * clears expired entries periodically. The create helper passes the maximum, the period and a
 * flag; the restore test shows that false reloads the file while true starts empty.
 */
package org.n52.security.service.pap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Date;

import javax.naming.CompositeName;
import javax.naming.Name;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.n52.security.common.protocol.artifact.PolicyReference;
import org.n52.security.common.protocol.artifact.PolicyReferenceServiceException;

public class PolicyReferenceServiceImplTest {

  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private Name mPath;

  /**
   * One hour ahead (3600000 ms), so these references do not expire while a test runs.
   */
  private Date mLater = new Date(System.currentTimeMillis() + 3600000);

  public PolicyReferenceServiceImplTest() throws Exception {
    mPath = new CompositeName("root/set");
  }

  private PolicyReferenceServiceImpl create(long pMax, long pPeriod, boolean pRemove) {
    return new PolicyReferenceServiceImpl(pMax, pPeriod, pRemove, mFolder.getRoot().getPath() + "/refs.ser");
  }

  @Test
  public void testAddResolveGetDelete() throws Exception {
    PolicyReferenceServiceImpl lService = create(10, 0, true);
    lService.addReference(new PolicyReference("r1", mPath, mLater));
    lService.addReference(new PolicyReference("r2", mPath, mLater));
    lService.addReference(new PolicyReference("r3", new CompositeName("other"), mLater));
    assertEquals(mPath, lService.resolveReference("r1").getPath());
    // Counts only references whose path equals mPath: r1 and r2, not r3 under "other".
    assertEquals(2, lService.getReferences(mPath).length);
    lService.deleteReference("r1");
    assertNull(lService.resolveReference("r1"));
  }

  @Test
  public void testDuplicateAndMaximum() throws Exception {
    PolicyReferenceServiceImpl lService = create(2, 0, true);
    lService.addReference(new PolicyReference("r1", mPath, mLater));
    // With a maximum of 2: r1 is stored, a second r1 fails as a duplicate, r2 is stored, and r3
    // fails because two are already held.
    assertAddFails(lService, "r1", "Could not add reference. Reference already in use.");
    lService.addReference(new PolicyReference("r2", mPath, mLater));
    assertAddFails(lService, "r3", "Exceeding maximum number of policy references.");
  }

  private void assertAddFails(PolicyReferenceServiceImpl pService, String pReference, String pMessage) {
    try {
      pService.addReference(new PolicyReference(pReference, mPath, mLater));
      fail("added " + pReference);
    } catch (PolicyReferenceServiceException e) {
      assertEquals(pMessage, e.getMessage());
    }
  }

  @Test
  public void testClearExpiredKeepsExactInstant() throws Exception {
    PolicyReferenceServiceImpl lService = create(10, 0, true);
    Date lInstant = new Date(1000000);
    lService.addReference(new PolicyReference("late", mPath, new Date(1000001)));
    lService.addReference(new PolicyReference("exact", mPath, lInstant));
    lService.addReference(new PolicyReference("early", mPath, new Date(999999)));
    // Only expiry strictly before the instant is removed: early (999999) goes, while exact
    // (1000000) and late (1000001) stay, leaving two under mPath.
    lService.clearExpiredReferences(lInstant);
    assertNull(lService.resolveReference("early"));
    assertEquals(2, lService.getReferences(mPath).length);
  }

  @Test
  public void testRestoreFromFile() throws Exception {
    create(10, 0, true).addReference(new PolicyReference("r1", mPath, mLater));
    // The instance created with false reads the file the first instance wrote; the later one
    // created with true does not see r1.
    assertEquals(mPath, create(10, 0, false).resolveReference("r1").getPath());
    assertNull(create(10, 0, true).resolveReference("r1"));
  }

  @Test
  public void testInvalidationRemovesExpired() throws Exception {
    PolicyReferenceServiceImpl lService = create(10, 20, true);
    // r1 expires 50 ms from now, and with period 20 the periodic clearing should drop it. The loop
    // polls up to 100 times, 20 ms apart, before the final check.
    lService.addReference(new PolicyReference("r1", mPath, new Date(System.currentTimeMillis() + 50)));
    for (int i = 0; i < 100 && lService.resolveReference("r1") != null; i++) {
      Thread.sleep(20);
    }
    assertNull(lService.resolveReference("r1"));
  }
}
