package org.n52.security.service.enforcement.servicerequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.n52.security.common.protocol.artifact.Payload;

/**
 * Encapsulation of a servlet URL's query String with support for 
 * multivalued parameters, e.g. <code>http://localhost:8080/InterceptorWebApp/sos/32n?content=capabilities,layers,observations&output=iso191</code>,
 * manipulation and creation of the query string.
 * 
 * Since many implementations of OGC services like SOS or WFS not always
 * implicitly use lower case keys but mix case thus internally this class
 * always works case insensitive but on recreation of the query string
 * the original keys are restored.
 * 
 * The underlying map preserves the order of the passed parameters
 * thus the resulting query string looks like the originally passed
 * one.
 * 
 * Key-value pairs are split on their first equal sign ("=") and the content
 * is not transformed. For example, <code>content^20=capabilities^20,layers^20,observations^20&serv='ice^20=op'</code>
 * is a valid query string resulting in the key <code>content^20</code> with
 * the value <code>capabilities^20,layers^20,observations^20</code> and for
 * instance the key <code>serv</code> with the value <code>'ice^20=op'</code>
 * (without the enclosing signle quotes).
 */
public class QueryStringPayload implements Payload {
  
  /**
   * Hash store to save all key-value pairs.
   */
  private Map mParameterMap;
  
  /**
   * String to prepend to overall query string result (left out in class instance creation).
   * Always an empty String for the time being.
   */
  private String mPrefix = "";
  
  /**
   * String to append to overall query string result (left out in class instance creation).
   * Always an empty String for the time being.
   */
  private String mSuffix = "";
  
  /**
   * Constructor parsing pQueryString and creating this class instance.
   * 
   * @param pQueryString Original query string as part of a servlet request, 
   *        e.g., "content=capabilities,layers,observations&output=iso191",
   *        may contain keys without an associated value.
   */
  public QueryStringPayload(final String pQueryString) {
    
    // The LinkedHashMap keeps first-insertion order, so toString reproduces the parameters in
    // their original order. A null query string throws NullPointerException at the split. An empty
    // one yields no parameters, because its single fragment has no "=".
    mParameterMap = new LinkedHashMap();
    
    // Split the query string on the ampersand ("&") into individual key-value pairs:
    String[] lKVPs = pQueryString.split("&");
    // Further process each key-value pair for itself:
    for (int i = 0; i < lKVPs.length; i++) {
      // Split key-value on the first equal sign ("="):
      String[] tKVP = lKVPs[i].split("=", 2);
      // Only add key-value pairs that have a value assigned by "=":
      if (tKVP.length == 2) {
        // Fragments without "=", such as "flag" in "a=1&flag", are dropped, while "k=" is kept
        // with an empty value. For keys differing only in case, such as "a=1&A=2", the map keeps
        // the first spelling and position but the later value, giving "a=2".
        addParameter(tKVP[0], tKVP[1]);
      }
    }
  }
  
  /**
   * @see org.n52.security.common.protocol.artifact.Payload#iterator()
   */
  public Iterator iterator() {
    return mParameterMap.entrySet().iterator();
  }
  
  /**
   * @see org.n52.security.common.protocol.artifact.Payload#size()
   */
  public int size() {
    return mParameterMap.size();
  }
  
  /**
   * Retrieves the value associated with the passed (case insensitive) key
   * from the query string.
   * 
   * @param pKey Key for the value to be retrieved.
   * @return The value associated with the passed (case insensitive) key,
   *         <code>null</code> if the key does not exist in the query string.
   */
  public String getParameterValue(final String pKey) {
    // The lookup ignores case, so "SERVICE" finds a value stored under "service".
    return (String) mParameterMap.get(new Key(pKey));
  }
  
  /**
   * Convenience method around {@link #getParameterValue(String)} to split
   * the output of {@link #getParameterValue(String)} on the comma (",").
   * 
   * @param pKey Key for the value to be retrieved.
   * @return A String array of all the values that have been assigned to
   *         this first key, the empty String array if there are no values
   *         at all.
   */
  public String[] getParameterValues(final String pKey) {
    
    // If there is an associated value get it, otherwise return an empty String array:
    String lValues = getParameterValue(pKey);
    // A missing key and an empty value both give an empty array.
    if (lValues == null || lValues.equals("")) {
      return new String[0];
    }

    // Split the String on each comma (",") and return the resulting array:
    // The -1 limit keeps trailing empty fields, so "a,,b," gives ["a", "", "b", ""].
    return lValues.split(",", -1);
  }

  /**
   * Replaces this parameter with the passed one if a parameter with the
   * passed key already exists, else the parameter is added at the end of
   * this context defined by this Payload.
   * 
   * Any spaces contained in the passed value must already be encoded, e.g.
   * using <code>pParameterValue.replaceAll(" ", "%20"))</code>. 
   * 
   * @param pKey Key of parameter to replace or add.
   * @param pParameterValue Value of parameter.
   */
  public void replaceParameter(final String pKey, final String pParameterValue) {
    // A key already present (compared ignoring case) keeps its map position and original spelling.
    // Only the value is replaced.
    mParameterMap.put(new Key(pKey), pParameterValue);
  }
  
  /**
   * Adds the passed parameter with the passed value at the end of this
   * context defined by this Payload.
   * 
   * Any spaces contained in the passed value must already be encoded, e.g.
   * using <code>pParameterValue.replaceAll(" ", "%20")</code>. 
   * 
   * @param pKey Key of parameter.
   * @param pParameterValue Value of parameter.
   */
  public void addParameter(final String pKey, final String pParameterValue) {
    // Behaves like replaceParameter: a key already present (compared ignoring case) is not
    // appended again; its value is overwritten in place.
    mParameterMap.put(new Key(pKey), pParameterValue);
  }
  
  /**
   * Creates a String joining the passed list of Strings with the passed separator.
   * 
   * @param pList Object list with <code>Strings</code> to concatenate with
   *        pSeparator.
   * @param pSeparator Character to be used as separator between
   *        two <code>Strings</code>.
   * @return The Strings of the list joined by pSeparator.
   */
  public static String listToString(final List pList, final String pSeparator) {
    // An empty list gives "", and every element must be a String. Example: ["a=1", "b=2"] with "&"
    // gives "a=1&b=2".
    if (pList.size() == 0) {
      return "";
    }
    StringBuffer lCSV = new StringBuffer();
    int i = 0;
    // The loop stops before the last element, so the separator appears only between elements.
    for (i = 0; i < pList.size() - 1; i++) {
      String tValue = (String)pList.get(i);
      lCSV.append(tValue + pSeparator);
    }
    String tValue = (String)pList.get(i);
    lCSV.append(tValue);
    return lCSV.toString();
  }
  
  /**
   * @see org.n52.security.common.protocol.artifact.Payload#getAsStream()
   */
  public InputStream getAsStream() {
    // getBytes uses the platform default charset.
    return new ByteArrayInputStream(toString().getBytes());
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {

    // Build list of all key=value pairs:
    List lKVPList = new ArrayList();
    Iterator itr = mParameterMap.entrySet().iterator();
    while (itr.hasNext()) {
        // Keys print through Key.toString, so the original spelling appears in the output.
        Map.Entry tEntry = (Map.Entry) itr.next();
        lKVPList.add(new StringBuffer()
                        .append(tEntry.getKey())
                        .append("=")
                        .append(tEntry.getValue())
                        .toString());
    }
    
    // Return the string representation of the key value pairs with the designated prefix and suffix:
    return new StringBuffer()
                   .append(mPrefix)
                   .append(listToString(lKVPList, "&"))
                   .append(mSuffix)
                   .toString();
  }
} // class QueryStringPayload
