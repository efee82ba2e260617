package org.n52.security.service.enforcement.pdp;

import java.util.ArrayList;

/**
 * PDPRequest models a collection of Target's.
 * The target specifies the context of the access enforcement decidion.
 * Those targets that match a defined context are permitted, -if the 
 * PDP's decision is permit-.
 * 
 * Definition of context (xml):
 * 
 * <macpolicies> 
 *   <macpolicy name="csc556:example:policy:1"> 
 *     <targets> 
 *  	 <target>
 *  	   <context> 
 *  	     <subject> 
 *            <attribute name="csc556:example:role1"/>
 *  	     </subject>
 *         <action>
 *          <attribute name="csc556:example:read"></attribute>
 *           </action> 
 *         <resource> 
 *           <attribute name="csc556:example:grades"></attribute> 
 *         </resource>
 *       </context> 
 *     </target>
 *   </targets>
 * </macpolicy>
 *       | 
 * 		 | 
 * 		 | 
 *   <macpolicy name="csc556:example:policy:2"> 
 *     <targets>
 *       <target> 
 *   	 <context> 
 * 	       <subject> 
 *           <attribute name="csc556:example:role1"/> 
 *         </subject> 
 * 		   <action>
 *           <attribute name="csc556:example:write"></attribute>
 *         </action> 
 *         <resource>
 *           <attribute name="csc556:example:grades"></attribute> 
 *         </resource>
 *       </context>
 *     </target>
 *   </targets> 
 * </macpolicy> 
 * </macpolicies>  
 * 
 */
public class PDPRequest extends ArrayList {

    /**
     * A PDP request consists of one target
     * 
     * @param pTarget the target of this request
     */
    public PDPRequest(Target pTarget) {
        // A new request always holds exactly one target, at index 0. Further targets can only come
        // through the inherited ArrayList methods.
        add(pTarget);
    }

    /**
     * Throws ClassCastException if a non-Target element was added through the ArrayList methods.
     */
    public Target getTarget(int pIndex) {
        return (Target) (get(pIndex));
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Only the target at index 0 is printed. A request emptied through ArrayList methods
        // throws IndexOutOfBoundsException here.
        StringBuffer buf = new StringBuffer("1st PDP request target: ");
        buf.append(getTarget(0));
        return buf.toString();
    }
}
