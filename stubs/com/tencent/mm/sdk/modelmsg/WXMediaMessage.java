/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the WeChat SDK (libammsdk, not served
 * by a registry): a message to share, the fields the app fills.
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    /** What a message carries (a web page for this app). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
