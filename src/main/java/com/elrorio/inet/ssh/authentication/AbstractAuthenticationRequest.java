/*
 * Runs one user-auth exchange over a transport. execute registers readers for the failure, success
 * and banner types, sends the request with the subclass's method name and fields, then reads
 * messages until success or failure. The user, service name and transport must be set first, as
 * isValid checks. The outcome is kept in fields rather than thrown: a refusal only sets error, a
 * transport failure sets error and is rethrown, and the last banner seen is remembered.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * An authentication by one method (RFC 4252): sends the user-auth request with the method's fields, then
 * reads banners until the server's success or failure. A failure is kept as a {@link RequestFailureException}.
 */
public abstract class AbstractAuthenticationRequest implements AuthenticationRequest {

    private User user;
    private String serviceName;
    private TransportClient transportSession;
    private boolean successful;
    private String banner;
    private Throwable error;

    /** The method name, as the request sends it. */
    protected abstract String getMethodName();

    /** The method's fields after its name, as the request sends them. */
    protected abstract byte[] getMethodData() throws IOException;

    public void execute() throws IOException {
        // execute refuses to run until setUser, setServiceName and setTransportSession have all
        // supplied non-null values.
        Preconditions.checkState(isValid(), null);
        // Reset so a request executed again does not report its previous outcome; the banner is
        // not reset.
        successful = false;
        error = null;
        try {
            // Readers are registered before the request goes out, so the transport can parse the
            // replies read in the loop below.
            transportSession.addMessageReader(SshMsgUserauthFailure.TYPE, SshMsgUserauthFailure::readFrom);
            transportSession.addMessageReader(SshMsgUserauthSuccess.TYPE, SshMsgUserauthSuccess::readFrom);
            transportSession.addMessageReader(SshMsgUserauthBanner.TYPE, SshMsgUserauthBanner::readFrom);
            transportSession.writeMessage(new SshMsgUserauthRequest(user.getName(), serviceName, getMethodName(), getMethodData()));
            while (true) {
                Message message = transportSession.readMessage();
                if (message instanceof SshMsgUserauthBanner) {
                    banner = ((SshMsgUserauthBanner) message).getMessage();
                } else if (message instanceof SshMsgUserauthSuccess) {
                    successful = true;
                    return;
                } else if (message instanceof SshMsgUserauthFailure) {
                    error = new RequestFailureException((SshMsgUserauthFailure) message);
                    return;
                } else {
                    // Any other message type ends the exchange with an AuthenticationException
                    // naming the type; being an IOException, it is also recorded in error by the
                    // catch below.
                    throw new AuthenticationException("message " + message.getType());
                }
            }
        } catch (IOException e) {
            error = e;
            throw e;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public TransportClient getTransportSession() {
        return transportSession;
    }

    public void setTransportSession(TransportClient transportSession) {
        this.transportSession = transportSession;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isValid() {
        return user != null && serviceName != null && transportSession != null;
    }

    public String getBanner() {
        return banner;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Object.clone copies the fields one by one, so the copy shares the user and transport and
     * keeps the earlier outcome; CloneNotSupportedException becomes an InternalError so callers
     * need not catch it.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
