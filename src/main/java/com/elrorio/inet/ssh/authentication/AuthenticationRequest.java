/*
 * Describes one user authentication attempt: callers set the user, service name and transport,
 * then read success, validity, banner and error. Redeclaring clone makes it public for
 * implementors.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.request.Request;

public interface AuthenticationRequest extends Request, Cloneable {

    User getUser();

    void setUser(User user);

    String getServiceName();

    void setServiceName(String serviceName);

    TransportClient getTransportSession();

    void setTransportSession(TransportClient transportSession);

    boolean isSuccessful();

    boolean isValid();

    String getBanner();

    Throwable getError();

    Object clone();

}
