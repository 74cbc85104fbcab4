/*
 * Placeholder fragment shown in place of the backtack panel; it only inflates an empty layout and
 * has no state or listeners.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 空白面板：连续回缝模式没有倒缝设置，MainActivity在此模式下隐藏BacktackFragment并显示本面板占位。
 */
public class BacktackNull extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        view = inflater.inflate(R.layout.backtack_null, container, false);
        return view;
    }
}
