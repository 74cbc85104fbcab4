/*
 * Fragment that shows numeric controls for the continual mode and binds them to
 * MainActivity.MyMachine.continualMode. Changing a control writes the new number through SetA,
 * SetB or SetD, and UpdateFragmentUI copies the stored values back into the controls. The host
 * must call SetOnUpdateListener before onActivityCreated runs, because the listener is handed to
 * the controls at that point.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ContinualFragment extends Fragment{

    private View view;
    // 数字控件 方便通过SetNum接口设置显示数值
    private ButtonNumber bnum_A;
    private ButtonNumber bnum_B;
    private ButtonNumber bnum_C;
    private ButtonNumber bnum_D;
    private OnUpdateListener myOnUpdateListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
        // The view is inflated without being attached and is kept in a field, so that
        // onActivityCreated can look up the controls inside it.
        view = inflater.inflate(R.layout.continual_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        bnum_A = view.findViewById(R.id.bnum_A);
        bnum_B = view.findViewById(R.id.bnum_B);
        bnum_C = view.findViewById(R.id.bnum_C);
        bnum_D = view.findViewById(R.id.bnum_D);

        // Each control receives whatever listener SetOnUpdateListener stored before this point; a
        // listener set later is never passed on to them.
        bnum_A.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.continualMode.SetA(x));
        bnum_A.SetOnUpdateListener(myOnUpdateListener);
        bnum_B.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.continualMode.SetB(x));
        bnum_B.SetOnUpdateListener(myOnUpdateListener);
        bnum_D.SetOnNumberUpdateListener(x -> MainActivity.MyMachine.continualMode.SetD(x));
        bnum_D.SetOnUpdateListener(myOnUpdateListener);
    }

    public void SetOnUpdateListener(OnUpdateListener onUpdateListener) {this.myOnUpdateListener = onUpdateListener;}

    /**
     * This must run after onActivityCreated, because the control fields stay null until then.
     */
    public void UpdateFragmentUI() {
        bnum_A.SetNum(MainActivity.MyMachine.continualMode.GetA());
        bnum_B.SetNum(MainActivity.MyMachine.continualMode.GetB());
        bnum_D.SetNum(MainActivity.MyMachine.continualMode.GetD());
    }
}
