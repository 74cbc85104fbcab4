/*
 * Shows the title bar; tapping its menu button sends a broadcast with action "sewingBLE.Menu"
 * through the host activity.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TitleFragment extends Fragment{

    private View view;
    private ImageView btn_menu;

    private OnUpdateListener myOnUpdateListener=null;      //页面更新时的回调函数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept because onActivityCreated looks up the menu button inside it,
        // so onCreateView must run first.
        view = inflater.inflate(R.layout.title_fragment, container, false);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        btn_menu=view.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(view -> {
            Intent intent = new Intent("sewingBLE.Menu"); //启动设置菜单
            getActivity().sendBroadcast(intent);
        });
    }

    public void SetOnUpdateListener(OnUpdateListener myOnUpdateListener)
    {
        this.myOnUpdateListener = myOnUpdateListener;
    }

}
