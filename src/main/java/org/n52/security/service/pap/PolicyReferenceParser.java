package org.n52.security.service.pap;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses policy paths such as "root/set/p1" into <code>CompositeName</code>s.
 */
public class PolicyReferenceParser implements NameParser {

  public Name parse(String pName) throws NamingException {
    return new CompositeName(pName);
  }
}
