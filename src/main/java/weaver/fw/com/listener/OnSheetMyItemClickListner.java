package weaver.fw.com.listener;

/**
 * 底部菜单（IosDialog）条目点击，which 为条目的编号
 */
public interface OnSheetMyItemClickListner {
    void onClickItem(int which);
}
