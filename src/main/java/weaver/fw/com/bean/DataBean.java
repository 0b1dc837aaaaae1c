package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * A row of data held by the contacts tab.
 */
public class DataBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
