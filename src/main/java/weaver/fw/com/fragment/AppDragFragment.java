package weaver.fw.com.fragment;

import com.zalmevel.platform.fragment.BaseViewPagerFragment;

/**
 * 可拖动排序的应用页面，网页页面通过 setFragmentForJsapi 取得它以响应网页的调用
 */
public class AppDragFragment extends BaseViewPagerFragment {
}
