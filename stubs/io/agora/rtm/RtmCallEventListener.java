package io.agora.rtm;

/**
 * Stands in for Agora RTM's RtmCallEventListener: what happens to the invitations a client sent
 * and received.
 */
public interface RtmCallEventListener {
    void onLocalInvitationAccepted(LocalInvitation invitation, String response);

    void onLocalInvitationRefused(LocalInvitation invitation, String response);

    void onRemoteInvitationReceived(RemoteInvitation invitation);

    void onRemoteInvitationCanceled(RemoteInvitation invitation);
}
