/*
 * Builds a status query whose body is the plain string form of a list of usernames, fixed at
 * construction and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class GetUserOnLineStatusIQ extends IQ {
    private String xmlString;

    public GetUserOnLineStatusIQ(List<String> usernames) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder bs = new StringBuilder();
        bs.append("<query xmlns=\"http://chat-vendor.example/status\">");
        // List.toString gives bracketed names separated by a comma and a space, e.g. [u1, u2], not
        // JSON. A null list throws here because nothing catches it.
        bs.append(usernames.toString());
        bs.append("</query>");

        xmlString = bs.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }

}
