package weaver.fw.com.listener;

/**
 * 列表需要滚动到指定位置
 */
public interface OnScrollToListener {
    void scrollTo(int y);
}
