package weaver.fw.com.listener;

/**
 * 选人时已选人数变化，num 为当前已选人数
 */
public interface AddressSelectedChangeListener {
    void changed(int num);
}
