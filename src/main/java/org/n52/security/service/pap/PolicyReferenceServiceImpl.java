package org.n52.security.service.pap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Name;

import org.apache.log4j.Logger;
import org.n52.security.common.protocol.PolicyReferenceService;
import org.n52.security.common.protocol.artifact.PolicyReference;
import org.n52.security.common.protocol.artifact.PolicyReferenceServiceException;

/**
 * Example implementation of a policy reference service.
 * 
 * This service guarantees to store at most a fixed number of policy references (constructor parameter 
 * <code>pMaxReferences</code> and may throw a <code>PolicyReferenceServiceException</code>
 * in <code>addReference(PolicyReference)</code>.
 * For this prupose, the service stores all references within a synchronized HashMap.
 * 
 * You can configure this implementation to regularly invalidate expired references to avoid
 * leakage of policy references.
 * 
 * <strong>Weaker, file based implementation</strong>
 * A possible weaker implementation could be based on files? A certain directory containing
 * all reference files may be searched, the filename equals to the policy reference. This implementation has
 * i.a. the risk of processing invalid (strange named?) files contained in this directory and sustains
 * power loss.
 * 
 * <strong>Requirements to implementations</strong>
 * - policy references must be persistent to survive a service restart (e.g. file based or inside a database)
 * - You can use <code>StorageService</code> implementations for persistence of the storage container (XML
 *   or in a database) that has a security context based on policies.
 */
public class PolicyReferenceServiceImpl implements PolicyReferenceService {
  
  private static Logger sLogger = Logger.getLogger(PolicyReferenceServiceImpl.class);
  private static DateFormat sDateFormat = DateFormat.getDateInstance();
  
  /** Timer running the periodic invalidation of expired references. */
  Timer mInvalidationTimer;
  
  /** A synchronized HashMap associating references with the PolicyReferences to find policies. */
  Map mReferencesMap;
  
  /** Maximum number of references that may be stored to avoid memory allocation attacks. */
  long mMaxReferences;

  /** Temp file used also as orientation for restoring this class' state. */
  File mTempRefFile;
  
  /**
   * Constructor that sets the largest number of policy references that may 
   * be stored. If an addReference() would exceed this limit, a 
   * PolicyReferenceServiceException may be thrown in the methods of this class.
   * 
   * @param pMaxReferences Largest number of policy references that may be stored.
   * @param pInvalidationCheckPeriod Long value specifying in milliseconds when expired references
   *        are be removed. The first invalidation process is deferred for this number of ms, 
   *        subsequent private runs occur each <code>invalidationCheckPeriod</code> ms.
   *        Pass a value of <code>0</code> to disable invalidation.
   * @param pRemoveTempFileOnStart Determines whether this service has to start with an empty
   *        policy reference store (<code>true</code>) or references must be restored from a
   *        previous run (<code>false</code>).
   * @param pRefFileName Filename to the temp file to write references both to offer basic persistence
   *        in the service and to offer state restoration if the service is restarted.
   *        If the file does not exist yet, it will be created.
   */
  public PolicyReferenceServiceImpl(long pMaxReferences, long pInvalidationCheckPeriod, boolean pRemoveTempFileOnStart, String pRefFileName) {
    // Must be set before clearTempFile runs, because that method reads it.
    mTempRefFile = new File(pRefFileName);
    // Deleting first means the restore below finds no file, so the service starts empty.
    if (pRemoveTempFileOnStart) {
      clearTempFile();
    }
    
    // Restore references map from temp file:
    Map lTempRefMap = new HashMap();
    if (mTempRefFile.exists()) {
      ObjectInputStream ois = null;
      FileInputStream lFileIn = null;
      try {
        // If reading fails, the map stays the empty HashMap created above and the service starts
        // with no references. The failure is only logged.
        lFileIn = new FileInputStream(mTempRefFile);
        ois = new ObjectInputStream(lFileIn);
          lTempRefMap = (Map) ois.readObject();
          sLogger.info(new StringBuffer("Restored ")
                               .append(lTempRefMap.size())
                               .append(" references from temp file.")
                               .toString());
      } catch (IOException e) {
        sLogger.warn(new StringBuffer("Could not restore policy references from ")
                             .append(mTempRefFile)
                             .toString(), e);
      } catch (ClassNotFoundException e) {
        sLogger.error(new StringBuffer("Temporary policy reference file ")
                              .append(mTempRefFile)
                              .append(" contains classes that are not available")
                              .toString(), e);
      } finally {
        try {
          // Without an object stream, the file stream is closed alone.
          if (ois != null) {
            ois.close();
          } else if (lFileIn != null) {
            lFileIn.close();
          }
        } catch (IOException e) {
          sLogger.error(new StringBuffer("Could not close ")
                                .append(mTempRefFile)
                                .toString(), e);
        }
      }
    }
    // Wrapping synchronizes single map calls made by resolveReference, which does not lock this
    // service.
    mReferencesMap = Collections.synchronizedMap(lTempRefMap);
    mMaxReferences = pMaxReferences;
    
    // Run the timer task to invalidate expired references:
    if (pInvalidationCheckPeriod > 0) {
      // A daemon timer, so it does not keep the JVM alive. The first run comes after one period,
      // then one every period. Values of 0 or less leave the timer null and disable invalidation.
      mInvalidationTimer = new Timer(true);
      mInvalidationTimer.schedule(new ReferenceInvalidator(this), pInvalidationCheckPeriod, pInvalidationCheckPeriod);
    }
  }

  /**
   * Deletes the temp file holding the persistent references, if it exists.
   */
  public synchronized void clearTempFile() {
    sLogger.debug("Trying to delete temp file");
    if (mTempRefFile.exists()) {
      // A failed delete is not reported, and the old file would then be restored by the
      // constructor.
      boolean lDelSuccess = mTempRefFile.delete();
      if (sLogger.isDebugEnabled() && lDelSuccess) {
        sLogger.debug("Deleted persistent references");
      }
    }
  }
  
  /**
   * Registers a new reference as valid.
   * The service expects the reference to be unique such that arbitrary references
   * can be found.
   * 
   * @param pReference New policy reference to store.
   * @exception PolicyReferenceServiceException Thrown if the maximum number of
   *            references is reached or the reference is already in use.
   */
  public synchronized void addReference(PolicyReference pReference) throws PolicyReferenceServiceException {
      
    // The size check comes first, so at the limit even a duplicate reports the maximum, and a
    // limit of 0 rejects every add. The limit is checked only here, so a restored file above the
    // limit is kept but blocks further adds.
    if (mReferencesMap.size() >= mMaxReferences) {
      throw new PolicyReferenceServiceException("Exceeding maximum number of policy references.");
    } else if (mReferencesMap.containsKey(pReference.getReference())) {
      throw new PolicyReferenceServiceException("Could not add reference. Reference already in use.");
    }

    // Add new reference to map:
    mReferencesMap.put(pReference.getReference(),  pReference);
    // Update temp store with current references:
    writeTempFile();
  }

  /**
   * Stores the current map referencing the policy references to a temp file.
   * No exception is thrown to the caller if the file storage was not successful.
   */
  private synchronized void writeTempFile() {
    // Rewrites the whole map on every change. Failures, including non-serializable references, are
    // only logged, so the map in memory and the file can differ until the next successful write.
    sLogger.debug("Writing temp file");
    ObjectOutputStream oos = null;
    try {
      oos = new ObjectOutputStream(new FileOutputStream(mTempRefFile));
      oos.writeObject(mReferencesMap);
    } catch (IOException e) {
      sLogger.warn(new StringBuffer("Could not store policy references in ")
                           .append(mTempRefFile)
                           .toString(), e);
    } finally {
      try {
        if (oos != null) {
          oos.close();
        }
      } catch (IOException e) {
        sLogger.error(new StringBuffer("Could not close ")
                              .append(mTempRefFile)
                              .toString(), e);
      }
    }

  }
  
  /**
   * Removes all references whose expiration lies before the passed Date
   * and writes the remaining references to the temp file.
   * 
   * @param pExpirationInstant Date at which references are considered to be expired
   *        and get deleted.
   */
  public synchronized void clearExpiredReferences(Date pExpirationInstant) {
    if (sLogger.isDebugEnabled()) {
      sLogger.debug(new StringBuffer("Deleting all references that are older than ")
                            .append(sDateFormat.format(pExpirationInstant)).toString());
    }
    // Sort the references according to their expiration, so that
    // only the elements up until pExpirationInstant have to be visited.
    Collection lReferencesCol = mReferencesMap.values();
    // Sorting a copy lets entries be removed from the map during the loop without iterating the
    // map's own views.
    List lSortedReferences = new ArrayList(lReferencesCol);
    // Ascending by expiration, earliest first, so the loop can stop at the first reference that is
    // still valid.
    Collections.sort(lSortedReferences, new PolicyReferenceExpirationComparator());
    
    // Remove the old references from the beginning of the sorted copy
    // until we reached the new ones. Afterwards, write the temp file.
    
    int lReferencesCount = mReferencesMap.size();
    int lRemovedReferencesCount = 0;
    Iterator iter = lSortedReferences.iterator();
    while (iter.hasNext()) {
      PolicyReference tRef = (PolicyReference) iter.next();
      // The test is strictly before, so a reference expiring exactly at pExpirationInstant is
      // kept. Example: expirations at 1, 2 and 5 with an instant of 3 remove two, stop at 5, and
      // log "Removed 2 from 3 references".
      if (tRef.getExpiration().before(pExpirationInstant)) {
        mReferencesMap.remove(tRef.getReference());
        lRemovedReferencesCount++;
      } else {
        // We can stop searching, there are no expired policy references anymore.
        break;
      }
    }
    // The file is rewritten even when nothing was removed.
    writeTempFile();
    sLogger.debug(new StringBuffer("Removed ")
                          .append(lRemovedReferencesCount)
                          .append(" from ")
                          .append(lReferencesCount)
                          .append(" references")
                          .toString());
  }

  /**
   * Resolves the requested reference.
   * If a null value is returned, <code>pReference</code> cannot be resolved
   * by this service.
   * 
   * @param pReference Reference to resolve.
   * @return PolicyReference object that can be resolved. 
   *         <code>null</code> if pReference cannot be resolved.
   */
  public PolicyReference resolveReference(String pReference) {
    // Returns null for an unknown reference. The key is the reference string stored by
    // addReference.
    return (PolicyReference) mReferencesMap.get(pReference);
  }
  
  /**
   * Returns all references that are valid for the passed path within the service.
   * 
   * @param pName Only policy references that associate to this path
   *        will be returned.
   * @return An array of PolicyReferences which are valid for the passed name. This
   *         method returns an empty array if there are no policy references associated
   *         with the passed path.
   */
  public synchronized PolicyReference[] getReferences(Name pName) {
    Collection lReferencesCol = mReferencesMap.values();
    List lReturnRefs = new ArrayList();
    Iterator iter = lReferencesCol.iterator();
    while (iter.hasNext()) {
      PolicyReference tRef = (PolicyReference) iter.next();
      // Paths compare with equals, so only exact path matches are returned, not sub-paths.
      if (tRef.getPath().equals(pName)) {
        lReturnRefs.add(tRef);
      }
    }
    return (PolicyReference[]) lReturnRefs.toArray(new PolicyReference[lReturnRefs.size()]);
  }
  
  /**
   * Deletes a PolicyReference and updates the temp file.
   * 
   * @param pReference The reference to delete.
   */
  public synchronized void deleteReference(String pReference) {
    // Removing an unknown reference leaves the map unchanged but still rewrites the file.
    mReferencesMap.remove(pReference);
    writeTempFile();
  }
  
  /**
   * The helper class that invalidates expired PolicyReferences and removes those
   * expired references from the store.
   */
  private static class ReferenceInvalidator extends TimerTask {
    
    /** The service whose PolicyReferences are invalidated. */
    final PolicyReferenceServiceImpl mService;
    
    /**
     * Constructor associating this class with the service it belongs to.
     * 
     * @param pService The PolicyReferenceServiceImpl which is managed by this
     *        ReferenceInvalidator. 
     */
    ReferenceInvalidator(PolicyReferenceServiceImpl pService) {
      // A static nested class that holds the service explicitly. run is called on the timer's
      // thread.
      mService = pService;
    }
    
    /** The invalidation task itself. */
    public void run() {
      // Removes everything that expires before the moment of this run.
      mService.clearExpiredReferences(new Date());
    }
  } // ReferenceInvalidator

  
  /**
   * Helper class that determines which <code>PolicyReference</code> is
   * older than another one. The expiration time of each
   * <code>PolicyReference</code> is compared to determine this.
   */
  class PolicyReferenceExpirationComparator implements Comparator, Serializable {
    
    public int compare(Object pO1, Object pO2) {
      if (pO1 instanceof PolicyReference
          && pO2 instanceof PolicyReference) {
        PolicyReference lTheFirst = (PolicyReference) pO1;
        PolicyReference lTheSecond = (PolicyReference) pO2;
        // A null expiration on either side throws NullPointerException.
        return lTheFirst.getExpiration().compareTo(lTheSecond.getExpiration());
      } else {
        // Elements of other types are rejected rather than ordered.
        throw new ClassCastException("Object must be of type PolicyReference");
      }
    }
  } // PolicyReferenceExpirationComparator
  
} // class PolicyReferenceServiceImpl
