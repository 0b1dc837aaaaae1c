package weaver.fw.com.bean;

import java.io.Serializable;

import io.rong.imlib.model.Node;

/**
 * A person in the organisation tree. PersonNode adds the card details.
 */
public class HrmNode extends Node implements Serializable {

    private static final long serialVersionUID = 1L;

    public String baseUserId;
}
