package io.agora.rtm;

/**
 * Stands in for Agora RTM's RemoteInvitation: a call invitation another client sent to this one.
 */
public class RemoteInvitation {

    final LocalInvitation local;
    final RtmClient caller;

    RemoteInvitation(LocalInvitation local, RtmClient caller) {
        this.local = local;
        this.caller = caller;
    }

    public String getCallerId() {
        return caller.userId;
    }

    public String getChannelId() {
        return local.getChannelId();
    }

    public String getContent() {
        return local.getContent();
    }
}
