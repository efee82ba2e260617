/*
 * Runs four demonstrations in order and prints each result. It binds a PolicySet of two Policies
 * under a path in a temporary directory and reads its child paths back, then registers and
 * resolves a one-minute reference to that path. It forwards a GetCapabilities query to a service
 * URL, and finally builds a PDP request and permit response for a subject. Parts (a) and (b) share
 * the temporary directory and the parsed path lPath.
 */
package org.n52.security.example;

import com.sun.xacml.Policy;
import com.sun.xacml.PolicySet;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.Name;
import javax.security.auth.Subject;

import org.n52.security.common.authentication.UsernameIDPrincipal;
import org.n52.security.common.protocol.PolicyAdministrationService;
import org.n52.security.common.protocol.PolicyReferenceService;
import org.n52.security.common.protocol.artifact.PolicyReference;
import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.service.enforcement.forward.HttpGetRequestForward;
import org.n52.security.service.enforcement.pdp.Attribute;
import org.n52.security.service.enforcement.pdp.Obligation;
import org.n52.security.service.enforcement.pdp.PDPRequest;
import org.n52.security.service.enforcement.pdp.PDPResponse;
import org.n52.security.service.enforcement.pdp.Target;
import org.n52.security.service.enforcement.servicerequest.QueryStringPayload;
import org.n52.security.service.enforcement.servicerequest.SecuredServiceHttpRequest;
import org.n52.security.service.pap.PolicyAdminServiceImpl;
import org.n52.security.service.pap.PolicyReferenceParser;
import org.n52.security.service.pap.PolicyReferenceServiceImpl;

/**
 * Example use of the library parts: policy administration, policy references,
 * forwarding of a secured service request and the PDP model.
 * The optional argument is the URL of the service to forward to,
 * by default the Web Authentication Service at http://localhost:8080/was.
 */
public class LibraryExample {

  public static void main(String[] pArgs) throws Exception {
    // With no argument the local default URL is used, so part (c) only succeeds if a service
    // answers there.
    String lServiceURL = (pArgs.length > 0) ? pArgs[0] : "http://localhost:8080/was";
    File lDir = Files.createTempDirectory("policies").toFile();
    System.out.println("Policies and references are kept in " + lDir);

    // (a) a PolicySet with two Policies, stored in the filesystem
    Hashtable lEnv = new Hashtable();
    // The temporary directory's path is passed to PolicyAdminServiceImpl as Context.PROVIDER_URL
    // of its environment.
    lEnv.put(Context.PROVIDER_URL, lDir.getPath());
    PolicyAdministrationService lPolicyAdmin = new PolicyAdminServiceImpl(lEnv);
    // The same Name serves as the binding path in (a) and the reference target in (b).
    Name lPath = new PolicyReferenceParser().parse("services/was");
    List lPolicies = new ArrayList();
    lPolicies.add(new Policy(URI.create("read")));
    lPolicies.add(new Policy(URI.create("write")));
    lPolicyAdmin.add(lPath, new PolicySet(URI.create("was-policies"), lPolicies));
    // Per PolicyAdministrationService, these are the paths of the children of the PolicySet just
    // bound, so two are expected here.
    Name[] lPaths = lPolicyAdmin.getPaths(lPath);
    for (int i = 0; i < lPaths.length; i++) {
      System.out.println("Policy path: " + lPaths[i]);
    }
    // Index 1 needs getPaths to have returned at least two paths, or an
    // ArrayIndexOutOfBoundsException ends main.
    System.out.println("Read back from " + lPaths[1] + ": policy " + lPolicyAdmin.getPolicy(lPaths[1]).getId());

    // (b) a policy reference to the PolicySet, valid for one minute
    PolicyReferenceService lReferences = new PolicyReferenceServiceImpl(10, 0, true, new File(lDir, "references.ser").getPath());
    // The expiration is 60000 ms, one minute, after the current time.
    lReferences.addReference(new PolicyReference("ref-1", lPath, new Date(System.currentTimeMillis() + 60000)));
    // resolveReference returns null for an unknown reference, so this line relies on addReference
    // having registered ref-1.
    System.out.println("Reference ref-1 resolves to " + lReferences.resolveReference("ref-1").getPath());

    // (c) a GetCapabilities request forwarded to the secured service
    QueryStringPayload lPayload = new QueryStringPayload("REQUEST=GetCapabilities&SERVICE=Authentication");
    System.out.println("Forwarding " + lPayload + " to " + lServiceURL);
    try {
      Transferable lAnswer = new SecuredServiceHttpRequest(lPayload, new HttpGetRequestForward(lServiceURL)).forward();
      InputStream lBody = lAnswer.getPayload().getAsStream();
      byte[] lBytes = new byte[lBody.available()];
      lBody.read(lBytes);
      // Assumes the answer carries a Content-Type attribute, such as the text/xml one
      // DocumentPayload.getAsTransferable sets; getAttribute returns null otherwise.
      System.out.println("Answer (" + lAnswer.getAttribute("Content-Type").getValue() + "): " + new String(lBytes, "UTF-8"));
    } catch (ServiceException e) {
      // Only a ServiceException is caught, so a failed forward is reported and part (d) still
      // runs; any other exception leaves main.
      System.out.println("Forward failed: " + e.getMessage());
    }

    // (d) a PDP request for a target and a permit with an obligation
    Subject lSubject = new Subject();
    // UsernameIDPrincipal is the same principal type that PasswordLoginModule adds on commit.
    lSubject.getPrincipals().add(new UsernameIDPrincipal("alice"));
    PDPRequest lRequest = new PDPRequest(new Target(lSubject, "services/was", "GetCapabilities"));
    List lAttributes = new ArrayList();
    lAttributes.add(new Attribute("format", "text/xml"));
    // The response carries one obligation with the same permit decision and a single format
    // attribute.
    PDPResponse lResponse = new PDPResponse(PDPResponse.sDecisionPermit, lRequest,
        Collections.singletonList(new Obligation(PDPResponse.sDecisionPermit, "log-access", lAttributes)));
    System.out.println(lRequest);
    System.out.println(lResponse);
  }
}
