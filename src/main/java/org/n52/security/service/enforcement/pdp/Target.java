package org.n52.security.service.enforcement.pdp;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Representation of an access enforcement request.
 * A target is described by its subject, the resource and
 * the action that is requested on the resource.
 *
 */
public class Target {

  private Subject  mSubject;
  private String   mResource;
  private String   mAction;
  private String   mType;

  public Target(Subject pSubject, String pResource, String pAction) {
    // The type defaults to "[unknown]" when not given.
    this(pSubject, pResource, pAction, "[unknown]");
  }

  public Target(Subject pSubject, String pResource, String pAction, String pType) {
    mSubject = pSubject;
    mResource = pResource;
    mAction = pAction;
    mType = pType;
  }

  public String getAction() {
    return mAction;
  }

  public void setAction(String action) {
    mAction = action;
  }

  public String getResource() {
    return mResource;
  }

  public void setResource(String resource) {
    mResource = resource;
  }

  public Subject getSubject() {
    return mSubject;
  }

  public void setSubject(Subject subject) {
    mSubject = subject;
  }

  public String getType() {
    return mType;
  }
  
  public void setType(String type) {
      mType = type;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    // NOTE: Change Subject->Principal if changing getSubject signature!!!
    Iterator princIter = getSubject().getPrincipals().iterator();
    // The subject must be non-null. Only the first principal the set's iterator returns is shown.
    // With no principals, the subject title is empty.
    Principal princ = princIter.hasNext() ? (Principal) princIter.next() : null;
    String subjectTitle = (princ == null) ? "" : princ.toString();
    buf.append("Type: ").append(getType()).
        append(" | Subject:").append(subjectTitle).
        append(" | Action: ").append(getAction()).
        append(" | Resource: ").append(getResource());
    return buf.toString();
  }

} // class Target
