package org.n52.security.service.pap;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicySet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Hierarchical naming context keeping XACML policies in a directory, the environment's
 * <code>Context.PROVIDER_URL</code>. Each bound name is one XML file under that directory,
 * its leading components as folders: "root/set" is the file "root/set.xml".
 */
public class PolicySetFilesystemHierCtx {

  private static Logger sLogger = Logger.getLogger(PolicySetFilesystemHierCtx.class);

  private static final String FILE_SUFFIX = ".xml";

  /** Root directory of the bound policies. */
  private File mRoot;

  /**
   * @param pEnv environment whose <code>Context.PROVIDER_URL</code> is the root directory.
   */
  public PolicySetFilesystemHierCtx(Hashtable pEnv) {
    mRoot = new File((String) pEnv.get(Context.PROVIDER_URL));
  }

  /**
   * Writes the policy to the file of the name.
   * 
   * @param pName Name to bind the policy to.
   * @param pPolicy The AbstractPolicy to bind.
   * @exception NameAlreadyBoundException if the name is bound already.
   */
  public void bind(Name pName, Object pPolicy) throws NamingException {
    File lFile = getFile(pName);
    if (lFile.exists()) {
      throw new NameAlreadyBoundException(pName + " is already bound");
    }
    lFile.getParentFile().mkdirs();
    OutputStream lOut = null;
    try {
      lOut = new FileOutputStream(lFile);
      ((AbstractPolicy) pPolicy).encode(lOut);
    } catch (IOException e) {
      throw namingException("Could not write " + lFile, e);
    } finally {
      try {
        if (lOut != null) {
          lOut.close();
        }
      } catch (IOException e) {
        sLogger.error("Could not close " + lFile, e);
      }
    }
  }

  /**
   * Deletes the file of the name. As for any JNDI context, unbinding a name that
   * is not bound succeeds.
   */
  public void unbind(Name pName) throws NamingException {
    getFile(pName).delete();
  }

  /**
   * Returns the policy bound to the name. A name deeper than a bound file resolves
   * into that PolicySet's children by their IDs: "root/set/p1" is the child "p1" of
   * the PolicySet bound to "root/set".
   * 
   * @exception NameNotFoundException if nothing is found under the name.
   */
  public Object lookup(Name pName) throws NamingException {
    // The longest leading part of the name that has a file holds the policy.
    for (int i = pName.size(); i > 0; i--) {
      File tFile = getFile(pName.getPrefix(i));
      if (tFile.isFile()) {
        AbstractPolicy tPolicy = read(tFile);
        for (int j = i; j < pName.size() && tPolicy != null; j++) {
          tPolicy = getChild(tPolicy, pName.get(j));
        }
        if (tPolicy != null) {
          return tPolicy;
        }
      }
    }
    throw new NameNotFoundException(pName + " is not bound");
  }

  /**
   * @return the child with the ID if pPolicy is a PolicySet holding one, else null.
   */
  private static AbstractPolicy getChild(AbstractPolicy pPolicy, String pId) {
    if (pPolicy instanceof PolicySet) {
      Iterator iter = ((PolicySet) pPolicy).getChildren().iterator();
      while (iter.hasNext()) {
        AbstractPolicy tChild = (AbstractPolicy) iter.next();
        if (tChild.getId().toString().equals(pId)) {
          return tChild;
        }
      }
    }
    return null;
  }

  /**
   * Reads the PolicySet or Policy that a file holds.
   */
  private static AbstractPolicy read(File pFile) throws NamingException {
    try {
      DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
      lFactory.setNamespaceAware(true);
      Element lRoot = lFactory.newDocumentBuilder().parse(pFile).getDocumentElement();
      if ("PolicySet".equals(lRoot.getLocalName())) {
        return PolicySet.getInstance(lRoot);
      }
      return Policy.getInstance(lRoot);
    } catch (Exception e) {
      throw namingException("Could not read " + pFile, e);
    }
  }

  /**
   * @return the file of the name: its leading components are folders below the root directory.
   */
  private File getFile(Name pName) {
    File lFolder = mRoot;
    for (int i = 0; i < pName.size() - 1; i++) {
      lFolder = new File(lFolder, pName.get(i));
    }
    return new File(lFolder, pName.get(pName.size() - 1) + FILE_SUFFIX);
  }

  private static NamingException namingException(String pMessage, Exception pCause) {
    NamingException lException = new NamingException(pMessage);
    lException.setRootCause(pCause);
    return lException;
  }
}
