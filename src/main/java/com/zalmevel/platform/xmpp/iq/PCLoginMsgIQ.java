/*
 * Builds an empty query element whose namespace alone carries the request; the key argument picks
 * the namespace, and the element is stored for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;

public class PCLoginMsgIQ extends IQ {
    private String xmlString;

    /**
     * @param key login:登录   ;close:关闭
     */
    public PCLoginMsgIQ(String key) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        // "login" selects the isOnline namespace and "close" selects sessionClose. Putting the
        // literal first keeps a null key from throwing.
        if ("login".equals(key)) {
            builder.append("<query xmlns=\"http://chat-vendor.example/isOnline\">");
        } else if ("close".equals(key)) {
            builder.append("<query xmlns=\"http://chat-vendor.example/sessionClose\">");
        }
        builder.append("</query>");
        xmlString = builder.toString();
        toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
