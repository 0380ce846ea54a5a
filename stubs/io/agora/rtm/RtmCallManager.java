package io.agora.rtm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Agora RTM 1.x's RtmCallManager: call invitations between in-process clients
 * (see RtmClient). An invitation stays pending until the callee accepts or refuses it or the
 * caller cancels it; only a pending one can be answered or cancelled.
 */
public class RtmCallManager {

    private final RtmClient client;
    private final Map<LocalInvitation, RemoteInvitation> pending = new HashMap<>();
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        RtmClient callee = RtmClient.online(invitation.getCalleeId());
        if (callee == null) {
            RtmClient.fail(callback, RtmClient.ERR_PEER_OFFLINE, invitation.getCalleeId() + " is offline");
            return;
        }
        RemoteInvitation remote = new RemoteInvitation(invitation, client);
        synchronized (pending) {
            // Nothing here ever expires a pending invitation, so it waits until it is answered or
            // cancelled; the real SDK fails an unanswered invitation with an expiry error after a
            // timeout.
            pending.put(invitation, remote);
        }
        RtmCallEventListener calleeListener = callee.getRtmCallManager().listener;
        if (calleeListener != null) {
            RtmClient.post(() -> calleeListener.onRemoteInvitationReceived(remote));
        }
        RtmClient.post(() -> callback.onSuccess(null));
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        RemoteInvitation remote;
        synchronized (pending) {
            remote = pending.remove(invitation);
        }
        if (remote == null) {
            RtmClient.fail(callback, RtmClient.ERR_INVITATION_NOT_PENDING, "invitation is not pending");
            return;
        }
        RtmClient callee = RtmClient.online(invitation.getCalleeId());
        RtmCallEventListener calleeListener = callee == null ? null : callee.getRtmCallManager().listener;
        if (calleeListener != null) {
            RtmClient.post(() -> calleeListener.onRemoteInvitationCanceled(remote));
        }
        if (callback != null) {
            RtmClient.post(() -> callback.onSuccess(null));
        }
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, true, callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        answer(invitation, false, callback);
    }

    private void answer(RemoteInvitation invitation, boolean accept, ResultCallback<Void> callback) {
        RtmCallManager callerCalls = invitation.caller.getRtmCallManager();
        boolean wasPending;
        synchronized (callerCalls.pending) {
            wasPending = callerCalls.pending.remove(invitation.local) != null;
        }
        if (!wasPending) {
            RtmClient.fail(callback, RtmClient.ERR_INVITATION_NOT_PENDING, "invitation is not pending");
            return;
        }
        RtmCallEventListener callerListener = callerCalls.listener;
        if (callerListener != null) {
            RtmClient.post(() -> {
                if (accept) {
                    // The caller always gets an empty response string here; the real SDK passes on
                    // the response the callee set on its RemoteInvitation, which this stub has no
                    // way to set.
                    callerListener.onLocalInvitationAccepted(invitation.local, "");
                } else {
                    callerListener.onLocalInvitationRefused(invitation.local, "");
                }
            });
        }
        if (callback != null) {
            RtmClient.post(() -> callback.onSuccess(null));
        }
    }
}
