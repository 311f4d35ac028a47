package com.fenletro.cloud.bean;

/**
 * Figures of one play, written into the play log (times in ms).
 */
public class PlayInfo {
	public String playResultCode = "";
	public String playResultDesc = "";
	public String mediaSrcType = "";
	public String mediaDevId = "";
	public String mediaSrcId = "";
	public String mediaType = "";
	public String mediaResolution = "";
	public String mediaUrl = "";
	public long durationTotalBeginReq;
	public long durationTotalFinishReq;
	public long durationUrlBeginReq;
	public long durationUrlFinishReq;
	public long durationChannelBeginReq;
	public long durationChannelFinishReq;
	public long durationTotal;
	public long durationLogin;
	public long durationUrl;
	public long durationChannel;
	public long durationVideo;
	public long packetBytes;
	public long packetFrames;
	public long packetIframeStartAbTime;
	public long packetIframeCounts;
	public long packetIframeIdr;
	public long packetIframeMin;
	public long packetIframeMax;
	public long packetIframeAverage;
	public long connectUser;
	public long connectTotal;
	public long connectMax;
	public long jitterMin;
	public long jitterMax;
	public long jitterAverage;
	public String p2pAddr = "";
	public long p2pStartTime;
	public long p2pDelayMin;
	public long p2pDelayMax;
	public long p2pDelayAverage;
	public long p2pSendBytes;
	public long p2pSendFrames;
	public long p2pSendLost;
	public long p2pSendRetransmit;
	public long p2pSendDiscard;
	public long p2pRecvBytes;
	public long p2pRecvFrames;
	public long p2pRecvLost;
	public long p2pRecvRepeat;
	public long p2pRecvDiscorder;
}
