/*
 * Callbacks for one WebRTC connection's lifecycle, each keyed by connection id; the candidate
 * callbacks share a candidate id linking discovery to nomination.
 */
package com.alvavia.evostream;

public interface WebRtcObserver {
	void udpCandidateFound(long connectionId, long candidateId, WebRtcAttr[] attrs, boolean p2p, int port, String localIp, String remoteIp, int priority);

	void connectionCreated(long connectionId, boolean success);

	void localSdpGenerated(long connectionId, String sdp);

	void connectionClosed(long connectionId);

	void udpCandidateNominated(long connectionId, long candidateId);
}
