package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * An extra field of a person's card (PersonNode.extralist).
 */
public class ExtraBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
