/*
 * Edits fifteen numeric P parameters of the machine model held in MainActivity.MyMachine.pMode,
 * with one ButtonNumber per parameter. onCreateView inflates the layout and keeps its root view.
 * onActivityCreated then looks the fifteen buttons up in that view and wires each one so that a
 * number change writes its value into pMode with SetP; it also hands each button the fragment's
 * update listener. UpdateFragmentUI goes the other way, copying every GetP value back onto the
 * buttons.
 */
package gmf.zju.cn.sewingNB;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PModeFragment extends Fragment {
    private View view;
    /**
     * btnums[i] is the button with id bnum_P(i+1) and stands for parameter index i in pMode. It
     * stays null until onActivityCreated runs.
     */
    private ButtonNumber[] btnums;
    private OnUpdateListener myOnUpdateListener=null;

    private ScrollView ChildScrollView_1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pmode_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnums = new ButtonNumber[15];
        btnums[0] = view.findViewById(R.id.bnum_P1);
        btnums[1] = view.findViewById(R.id.bnum_P2);
        btnums[2] = view.findViewById(R.id.bnum_P3);
        btnums[3] = view.findViewById(R.id.bnum_P4);
        btnums[4] = view.findViewById(R.id.bnum_P5);
        btnums[5] = view.findViewById(R.id.bnum_P6);
        btnums[6] = view.findViewById(R.id.bnum_P7);
        btnums[7] = view.findViewById(R.id.bnum_P8);
        btnums[8] = view.findViewById(R.id.bnum_P9);
        btnums[9] = view.findViewById(R.id.bnum_P10);
        btnums[10] = view.findViewById(R.id.bnum_P11);
        btnums[11] = view.findViewById(R.id.bnum_P12);
        btnums[12] = view.findViewById(R.id.bnum_P13);
        btnums[13] = view.findViewById(R.id.bnum_P14);
        btnums[14] = view.findViewById(R.id.bnum_P15);


        PModeFragment myFragment = this;
        // Each callback ignores the value it is passed, re-reads its own button with GetNum and
        // writes it to the same index. So bnum_P1 sets P index 0 and bnum_P15 sets index 14.
        btnums[0].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(0, myFragment.btnums[0].GetNum()));                //回调方法实现
        btnums[1].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(1, myFragment.btnums[1].GetNum()));
        btnums[2].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(2, myFragment.btnums[2].GetNum()));
        btnums[3].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(3, myFragment.btnums[3].GetNum()));
        btnums[4].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(4, myFragment.btnums[4].GetNum()));
        btnums[5].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(5, myFragment.btnums[5].GetNum()));
        btnums[6].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(6, myFragment.btnums[6].GetNum()));
        btnums[7].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(7, myFragment.btnums[7].GetNum()));
        btnums[8].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(8, myFragment.btnums[8].GetNum()));
        btnums[9].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(9, myFragment.btnums[9].GetNum()));
        btnums[10].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(10, myFragment.btnums[10].GetNum()));
        btnums[11].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(11, myFragment.btnums[11].GetNum()));
        btnums[12].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(12, myFragment.btnums[12].GetNum()));
        btnums[13].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(13, myFragment.btnums[13].GetNum()));
        btnums[14].SetOnNumberUpdateListener((num) -> MainActivity.MyMachine.pMode.SetP(14, myFragment.btnums[14].GetNum()));

        // The listener is copied into the buttons only here, so SetOnUpdateListener has to be
        // called before onActivityCreated. A later call just changes the field, and the buttons
        // keep the earlier value, which is null if none was set.
        for (int i=0;i<15;i++)
        {
            btnums[i].SetOnUpdateListener(myOnUpdateListener);
        }

    }

    //设置更新回调
    public void SetOnUpdateListener(OnUpdateListener myListener)
    {
        this.myOnUpdateListener = myListener;
    }


    //更新界面
    public void UpdateFragmentUI() {


        // Must run after onActivityCreated, because btnums is null before it. Each button at index
        // 0 to 14 is overwritten with pMode's current value at the same index.
        for(int i=0;i<15;i++)
        {
            btnums[i].SetNum(MainActivity.MyMachine.pMode.GetP(i));
        }
    }

}
