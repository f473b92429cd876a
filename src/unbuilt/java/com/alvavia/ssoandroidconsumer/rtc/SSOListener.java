/*
 * Drives one WebRTC peer connection with a single data channel and reports its events both to an
 * EventCallback and to the default EventBus. The offering side calls createOffer and later
 * setRemoteDescriptionAnswer; the answering side calls approveIncoming with the remote offer. Both
 * paths store the new PeerConnection in pc and the channel in dc, and the three inner observer
 * classes read those fields, so each observer acts on the listener's current objects rather than
 * the ones it was first attached to. The local SDP reaches the callback only through
 * onIceCompleted, after ICE gathering completes, so it already carries the candidates.
 */
package com.alvavia.ssoandroidconsumer.rtc;

import com.alvavia.ssoandroidconsumer.entity.broadcast.ChatDebugOutputEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.DataChannelEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.DataChannelMessageEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.DataChannelStateChangeEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.IceCandidateEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.IceConnectedEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.SessionDescriptionEvent;
import com.alvavia.ssoandroidconsumer.rtc.stub.SSOListenerEventCallbackStub;
import com.alvavia.ssoandroidconsumer.util.RtcUtil;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import timber.log.Timber;

public class SSOListener {

    /**
     * Null until createOffer, approveIncoming or startOfferCreation assigns it. Each of those
     * calls replaces it with a new connection.
     */
    public PeerConnection pc;

    /**
     * Built in createObjects, or, for peerObserver, supplied to the second constructor. Every pc
     * and dc this listener creates is registered with these observers.
     */
    public PeerConnection.Observer peerObserver;
    public DataChannel.Observer dataChannelObserver;
    public SdpObserver sdpObserver;

    /**
     * Current data channel. It is created locally by the offer or answer methods, or swapped for
     * the remote peer's channel in onDataChannel. sendBytes, sendString and the channel observer
     * all act on this field.
     */
    public DataChannel dc;

    public PeerConnectionFactory factory;
    public final String tag;

    public enum Role {CLIENT, DEVICE}

    /**
     * Set by asDevice or asClient, and null until one of them is called.
     */
    public Role mRole;

    /**
     * Starts as a stub so observer callbacks have a target before withCallback replaces it.
     */
    public EventCallback mEventCallback = new SSOListenerEventCallbackStub();

    /**
     * Answering side. The remote offer must be set before createAnswer, which needs it. The answer
     * comes back through sdpObserver, which applies it as the local description. pc and dc are replaced on
     * each call.
     */
    public void approveIncoming(String sdp) {
        pc = factory.createPeerConnection(RtcUtil.getIceServers(), new MediaConstraints(), peerObserver);

        // A channel is created on this side too. If the remote peer opens its own channel,
        // onDataChannel replaces dc with it and registers the same observer.
        dc = pc.createDataChannel("RTCDataChannel", new DataChannel.Init());
        dc.registerObserver(dataChannelObserver);

        pc.setRemoteDescription(sdpObserver, new SessionDescription(SessionDescription.Type.OFFER, sdp));
        pc.createAnswer(sdpObserver, new MediaConstraints());
    }

    /**
     * Receives this listener's events; withCallback sets tag from the listener. The full local SDP
     * arrives through onIceCompleted, and raw channel messages arrive through
     * onDataChannelDataArrived.
     */
    public static abstract class EventCallback {
        public String tag;
        public abstract void onCreateSuccess(String sdp);
        public abstract void onSdpWrong(String error);
        public abstract void onDataChannelOpened();
        public abstract void onDataChannelClosed();
        public abstract void onDataChannelDataArrived(byte[] data);
        public abstract void onDescriptionSetFailed();
        public abstract void onIceCompleted(String sdp);
        public abstract void onDataChannelArrived();
        public abstract void onIceDisconnected();
        public abstract void onIceFailed();
    }


    /**
     * Builds its own factory and observers through createObjects. pc stays null until an offer or
     * answer method runs.
     */
    public SSOListener(final String tag) {
        this.tag = tag;

        Timber.d("Created a new SSO listener '" + tag + "'");
        createObjects();
    }

    /**
     * Uses the given observer instead of building one. Because RtcPeerObserver is an inner class,
     * its callbacks work on the pc, dc and callback of the listener that created it, which may be
     * a different instance from this one. dc is left null here.
     */
    public SSOListener(final String tag, RtcPeerObserver peerObserver) {
        this.tag = tag;

        Timber.d("Created a new SSO listener '" + tag + "'");

        factory = new PeerConnectionFactory();
        this.peerObserver = peerObserver;
        sdpObserver = new ChatSdpObserver(tag);
        dataChannelObserver = new ChatDataChannelObserver(tag);
    }

    /**
     * Returns a new list holding one public STUN server on each call. createOffer() and
     * approveIncoming take their servers from RtcUtil instead of this method.
     */
    public static List<PeerConnection.IceServer> getIceServers() {
        List<PeerConnection.IceServer> iceServers = new LinkedList<>();
        iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
        return iceServers;
    }


    /**
     * Clears dc and creates a fresh factory and all three observers, each tagged with this
     * listener's tag.
     */
    private void createObjects() {

        dc = null;

        factory = new PeerConnectionFactory();

        peerObserver = new RtcPeerObserver(tag);

        dataChannelObserver = new ChatDataChannelObserver(tag);

        sdpObserver = new ChatSdpObserver(tag);
    }

    public class RtcPeerObserver implements PeerConnection.Observer {

        public final String tag;

        public RtcPeerObserver(final String tag) {
            this.tag = tag;
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            Timber.d("onAddStream: " + mediaStream);
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Timber.d("onDataChannel: " + dataChannel.label() + " " + tag);

            // adopt the channel opened by the remote peer
            dc = dataChannel;
            // Registering the shared observer sends the adopted channel's state changes and
            // messages down the same path as a locally created channel. It runs before the event
            // and the callback, so their receivers see dc already set.
            dc.registerObserver(dataChannelObserver);

            EventBus.getDefault().post(new DataChannelEvent(dataChannel, tag));
            mEventCallback.onDataChannelArrived();
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            Timber.d("onIceCandidate: " + iceCandidate.sdp);
            Timber.d("onIceCandidate('" + iceCandidate.toString() + "'");
            pc.addIceCandidate(iceCandidate);
            EventBus.getDefault().post(new IceCandidateEvent(iceCandidate, tag));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            Timber.d("onIceConnectionChange: " + iceConnectionState.name());
            EventBus.getDefault().post(tag + " :: onIceConnectionChange: " + iceConnectionState.name());
            // Only DISCONNECTED and FAILED reach the callback. Every state, including those two,
            // is also posted to EventBus as a tagged string.
            if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                mEventCallback.onIceDisconnected();
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                mEventCallback.onIceFailed();
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Timber.d("onIceConnectionReceivingChange: " + receiving);
            EventBus.getDefault().post("onIceConnectionReceivingChange: " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Timber.d("onIceGatheringChange: " + iceGatheringState.name());

            // At COMPLETE the local description holds every gathered candidate, so the SDP handed
            // to onIceCompleted can be sent to the remote side as one message. Earlier gathering
            // states are only logged.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                String sdp = pc.getLocalDescription().description;
                Timber.d("Finally gathered the whole description: '" + sdp + "'");

                EventBus.getDefault().post(new ChatDebugOutputEvent("Finally gathered the whole description: '" + sdp + "'"));

                mEventCallback.onIceCompleted(pc.getLocalDescription().description);
                EventBus.getDefault().post(new IceConnectedEvent());
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            Timber.d("onRemoveStream:" + mediaStream.label());
        }

        @Override
        public void onRenegotiationNeeded() {
            Timber.d("onRenegotiationNeeded");
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Timber.d("onSignalingChange: " + signalingState.name());
            EventBus.getDefault().post(tag + " :: onSignalingChange: " + signalingState.name());
        }
    }

    public void onDisconnected(String reason) {
    }

    /**
     * Records the role and returns this for chaining, e.g. new
     * SSOListener(t).asDevice().withCallback(cb).
     */
    public SSOListener asDevice() {
        mRole = Role.DEVICE;
        Timber.d("Listener '" + tag + "' set as device");
        return this;
    }

    public SSOListener asClient() {
        mRole = Role.CLIENT;
        Timber.d("Listener '" + tag + "' set as client");
        return this;
    }

    /**
     * Closes only the channel and leaves pc open. A null dc is skipped, and any exception from
     * close is printed and swallowed, so the caller carries on.
     */
    public void closeDataChannel() {

        if (dc != null) {
            try {
                dc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Overwrites the callback's tag with this listener's tag and returns this for chaining. A null
     * callback throws at the tag assignment.
     */
    public SSOListener withCallback(EventCallback eventCallback) {

        eventCallback.tag = tag;
        mEventCallback = eventCallback;
        return this;
    }

    /**
     * One observer instance is registered on every channel this listener stores. object_tag is
     * used only in log lines and events.
     */
    public class ChatDataChannelObserver implements DataChannel.Observer {

        public final String object_tag;

        public ChatDataChannelObserver(final String tag) {
            this.object_tag = tag;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
            Timber.d("onBufferedAmountChange ["+object_tag+"]: " + previousAmount);
        }

        @Override
        public void onStateChange() {

            // Reads the enclosing listener's dc, not the channel that fired, so it reports on
            // whichever channel was stored last.
            Timber.d("DataChannel: onStateChange for " + object_tag + " : " + dc.state().name());

            EventBus.getDefault().post("DataChannel state: " + dc.state().name());

            Timber.d("DataChannel state: " + dc.state().name());

            // On OPEN the callback runs first and then a greeting is sent over dc; on CLOSED a
            // message is sent before onDataChannelClosed. Every state change, whether open, closed
            // or any other, ends with a DataChannelStateChangeEvent.
            if (dc.state() == DataChannel.State.OPEN) {
                mEventCallback.onDataChannelOpened();

                sendString("device connection established");

            } else if (dc.state() == DataChannel.State.CLOSED) {
                sendString("device connection closed");

                mEventCallback.onDataChannelClosed();
            }

            EventBus.getDefault().post(new DataChannelStateChangeEvent(object_tag));

        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {

            // Copies limit() bytes into a new array, and get advances the buffer position as it
            // reads. For a 5-byte message, data.length is 5.
            byte[] data = new byte[buffer.data.limit()];
            buffer.data.get(data);

            // new String uses the platform default charset and serves only the log line; the
            // callback and the event receive the raw bytes.
            Timber.d("onMessage for DataChannel '" + object_tag + "': '" + new String(data)+"'");

            mEventCallback.onDataChannelDataArrived(data);

            EventBus.getDefault().post(new DataChannelMessageEvent(object_tag, data));
        }
    }

    /**
     * This is for the offering side after createOffer; pc must already exist. The answer goes
     * through sdpObserver, so a failure reaches onDescriptionSetFailed.
     */
    public void setRemoteDescriptionAnswer(final String sdp) {
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
        pc.setRemoteDescription(sdpObserver, answer);
    }

    public class ChatSdpObserver implements SdpObserver {

        public final String TAG = ChatSdpObserver.class.getSimpleName();

        public final String tag;

        public ChatSdpObserver(String tag_) {
            this.tag = tag_;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            // Every created description, offer or answer, is applied as local at once with this
            // same observer, so a failure to set it reaches onSetFailure. Applying it is what
            // starts ICE gathering.
            pc.setLocalDescription(sdpObserver, sessionDescription);
            Timber.d("SDP created by '"+tag+"', ['"+sessionDescription.type.name()+"'] "+sessionDescription.description);

            EventBus.getDefault().post(new SessionDescriptionEvent(sessionDescription, tag));
        }

        @Override
        public void onSetSuccess() {
            // Reads dc.state(), so dc must be non-null whenever a description is set. The offer
            // and answer methods create dc before any set call.
            Timber.d("onSetSuccess() for ["+tag+"], DataChannel state: "+dc.state().name());
        }

        @Override
        public void onCreateFailure(String error) {
            // The callback is told first; then the error is posted and logged.
            mEventCallback.onSdpWrong(error);
            EventBus.getDefault().post("onCreateFailure() ["+tag+"] "+error);
            Timber.w("onCreateFailure() ["+tag+"] "+error);
        }

        @Override
        public void onSetFailure(String error) {
            // The error text goes only to EventBus and the log, because onDescriptionSetFailed
            // takes no argument.
            mEventCallback.onDescriptionSetFailed();
            EventBus.getDefault().post("onSetFailure() ["+tag+"] "+error);
            Timber.w("onSetFailure() ["+tag+"] "+error);
        }
    }

    /**
     * Both send methods pass the current dc to RtcUtil and return its result.
     */
    public boolean sendBytes(final byte[] data) {
        return RtcUtil.sendBytes(dc, data);
    }

    public boolean sendString(final String data) {
        return RtcUtil.sendString(dc, data);
    }

    public void createOffer(final List<PeerConnection.IceServer> iceServers) {

        // Each call replaces pc and dc; the previous connection and channel are not closed here.
        pc = factory.createPeerConnection(iceServers,new MediaConstraints(),peerObserver);

        Timber.d("Created a PeerConnection, gonna create data channel for '"+tag+"'..");

        // The channel is created before createOffer so the offer includes a data section. Without
        // a channel or track, the offer would carry nothing to negotiate.
        dc = pc.createDataChannel("RTCDataChannel",new DataChannel.Init());
        dc.registerObserver(dataChannelObserver);

        pc.createOffer(sdpObserver, new MediaConstraints());

    }

    /**
     * Takes its server list from RtcUtil.
     */
    public void createOffer() {
        createOffer(RtcUtil.getIceServers());
    }

    /**
     * Same steps as createOffer() with RtcUtil's servers; only the log line differs.
     */
    private void startOfferCreation() {
        pc = factory.createPeerConnection(RtcUtil.getIceServers(),new MediaConstraints(),peerObserver);

        Timber.d("Created a PeerConnection, gonna create 1. data channel ..");

        dc = pc.createDataChannel("RTCDataChannel",new DataChannel.Init());
        dc.registerObserver(dataChannelObserver);

        pc.createOffer(sdpObserver, new MediaConstraints());
    }

    /**
     * Null before any offer or answer method runs, whichever constructor was used.
     */
    public DataChannel getDc() {
        return dc;
    }
}
