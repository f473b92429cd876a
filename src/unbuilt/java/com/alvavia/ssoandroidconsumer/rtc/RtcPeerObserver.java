/*
 * Logs every PeerConnection callback through Timber and forwards three of them to the default
 * EventBus: each gathered ICE candidate and each remote data channel, both carrying the tag given
 * at construction, and an IceConnectedEvent when gathering reaches COMPLETE. Signaling, ICE
 * connection, receiving, stream and renegotiation changes only reach the log.
 */
package com.alvavia.ssoandroidconsumer.rtc;

import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.DataChannelEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.IceCandidateEvent;
import com.alvavia.ssoandroidconsumer.entity.broadcast.rtc.IceConnectedEvent;

import org.greenrobot.eventbus.EventBus;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import timber.log.Timber;

/**
 * PeerConnection observer that turns candidate, data channel and gathering events into tagged
 * events. It holds no connection state.
 */
public class RtcPeerObserver implements PeerConnection.Observer {

    /**
     * Set once in the constructor and copied into every candidate and data channel event, so
     * subscribers can match those events to the observer that raised them.
     */
    public final String tag;

    public RtcPeerObserver(final String tag) {
        this.tag = tag;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Timber.d("onSignalingChange: " + signalingState.name());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Timber.d("onIceConnectionChange: " + iceConnectionState.name());
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Timber.d("onIceConnectionReceivingChange: " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Timber.d("onIceGatheringChange: " + iceGatheringState.name());
        // IceConnectedEvent is raised when candidate gathering finishes, not when the ICE
        // connection state changes.
        if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
            // This event carries no tag, so with several observers posting at once, subscribers
            // cannot tell which one finished gathering.
            EventBus.getDefault().post(new IceConnectedEvent());
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Timber.d("onIceCandidate: " + iceCandidate.sdp);
        // One event per candidate, posted as the library reports it; nothing here adds the
        // candidate to a connection.
        EventBus.getDefault().post(new IceCandidateEvent(iceCandidate, tag));
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Timber.d("onAddStream: " + mediaStream);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        // Unlike onAddStream, this dereferences the stream to read its label rather than relying
        // on string concatenation.
        Timber.d("onRemoveStream:" + mediaStream.label());
    }



    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Timber.d("onDataChannel: " + dataChannel.label());
        // Only the event is raised here; the channel gets no observer in this class.
        EventBus.getDefault().post(new DataChannelEvent(dataChannel, tag));

    }

    @Override
    public void onRenegotiationNeeded() {
        Timber.d("onRenegotiationNeeded");
    }
}
