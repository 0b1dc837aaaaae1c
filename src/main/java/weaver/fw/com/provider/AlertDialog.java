package weaver.fw.com.provider;

import android.content.Context;

/**
 * 仿 iOS 风格的提示框，与 com.talrilia.imkit.widget.AlertDialog 相同：
 * new AlertDialog(context).builder() 后设置标题/内容/按钮，再 show()。
 */
public class AlertDialog extends com.talrilia.imkit.widget.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog builder() {
        super.builder();
        return this;
    }
}
