/*
 * Shows one number in a fragment. onCreateView inflates free_sew and keeps the root view,
 * onActivityCreated finds free_num inside it, and SetNum writes the number as text.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FreeFragment extends Fragment
{
    private View view;
    private TextView free_num;
    private OnUpdateListener myOnUpdateListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.free_sew,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        free_num = view.findViewById(R.id.free_num);
    }

    /**
     * Works only after onActivityCreated has run; before that, free_num is null and the call
     * throws NullPointerException.
     */
    public void SetNum(int m)
    {
        free_num.setText(String.valueOf(m));
    }

    public void SetOnUpdateListener(OnUpdateListener listener) {
        this.myOnUpdateListener = listener;
    }
}
